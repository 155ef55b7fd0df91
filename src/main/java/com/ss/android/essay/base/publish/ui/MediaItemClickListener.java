/*
 * Click handler for a cell in the publish screen's media grid. In video mode it first requires
 * FFmpeg to be present, showing either the downloading state or a download prompt instead of
 * acting. A cell of type 1 opens a preview (video) or the image editor (pictures) for that item's
 * originPath; any other type opens the video or image picker according to the mode.
 */
package com.ss.android.essay.base.publish.ui;

import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.lib.draft.MediaEntry;
import com.ss.android.essay.lib.ffmpeg.FFmpegManager;

class MediaItemClickListener implements View.OnClickListener {


    final UgcPublishEssayActivity.MaterialAdapter holder;
    final int type;
    final int index;


    MediaItemClickListener(final UgcPublishEssayActivity.MaterialAdapter holder, final int type, final int index) {
        this.holder = holder;
        this.type = type;
        this.index = index;
    }

    @Override
    public void onClick(final View v) {
        if (holder.activity.isVideoMode) {
            final FFmpegManager ffmpegManager = FFmpegManager.getInstance(holder.activity);
            // This gate runs before the type check, so in video mode not even the picker cell can
            // open while FFmpeg still needs downloading.
            if (ffmpegManager.needToDownloadFFmpeg()) {
                if (ffmpegManager.isDownloading()) {
                    holder.activity.showFfmpegDownloading();
                } else {
                    holder.activity.showFfmpegConfirm();
                }
                return;
            }
        }

        if (1 == type) {
            String path = "";
            // An index beyond selectedItems, or a null entry, leaves path as the empty string, and
            // the preview or editor is still opened with it.
            if (index < this.holder.activity.selectedItems.size()) {
                final MediaEntry entry = this.holder.activity.selectedItems.get(index);
                if (null != entry) {
                    path = entry.originPath;
                }
            }
            if (this.holder.activity.isVideoMode) {
                // 事件统计
                EventLogger.onEvent(this.holder.activity, "publish", "video_preview");
                this.holder.activity.openMediaMaker(path, null, 1);
            } else {
                // 事件统计
                EventLogger.onEvent(this.holder.activity, "publish", "pic_preview");
                this.holder.activity.editImage(path);
            }
        } else {
            if (this.holder.activity.isVideoMode) {
                this.holder.activity.pickVideo();
            } else {
                this.holder.activity.pickImage();
            }
        }
    }


}

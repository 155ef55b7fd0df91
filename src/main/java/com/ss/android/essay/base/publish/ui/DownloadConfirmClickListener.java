/*
 * Handles every button of the FFmpeg confirmation dialog with one listener.
 */
package com.ss.android.essay.base.publish.ui;

import android.view.View;

import com.ss.android.essay.base.R;
import com.ss.android.essay.lib.ffmpeg.FFmpegManager;

class DownloadConfirmClickListener implements View.OnClickListener {

    final UgcPublishEssayActivity activity;

    DownloadConfirmClickListener(final UgcPublishEssayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        // Only the view with id ok starts the download, showing the downloading state before
        // downloadFFmpeg is called; any other button skips this block.
        if (view.getId() == R.id.ok) {
            activity.showFfmpegDownloading();
            final FFmpegManager ffmpegManager = FFmpegManager.getInstance(activity);
            ffmpegManager.downloadFFmpeg();
        }
        // The confirmation dialog is dismissed whichever button was pressed.
        activity.ffmpegConfirmDialog.dismiss();
    }

}

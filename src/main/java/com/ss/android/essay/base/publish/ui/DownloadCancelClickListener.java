/*
 * Negative button of the FFmpeg download prompt: it calls canDownload on the FFmpegManager
 * instance for this activity and then dismisses the download dialog.
 */
package com.ss.android.essay.base.publish.ui;

import android.view.View;

import com.ss.android.essay.lib.ffmpeg.FFmpegManager;

class DownloadCancelClickListener implements View.OnClickListener {

    final UgcPublishEssayActivity activity;

    DownloadCancelClickListener(final UgcPublishEssayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        final FFmpegManager ffmpegManager = FFmpegManager.getInstance(activity);
        ffmpegManager.canDownload();
        activity.ffmpegDownloadDialog.dismiss();
    }

}

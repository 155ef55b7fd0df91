/*
 * Reports a finished video download on the UI thread, posted by VideoDownloadTask: it logs a
 * video_download event labelled download_success or download_fail and shows the matching toast
 * through the task's context.
 */
package com.ss.android.essay.base.download;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;

class VideoDownloadResultTask implements Runnable {
    final VideoDownloadTask task;
    final boolean success;

    VideoDownloadResultTask(VideoDownloadTask task, boolean success) {
        this.task = task;
        this.success = success;
    }

    @Override
    public void run() {
        if (this.success) {
            EventLogger.onEvent(task.context, "video_download", "download_success");
            ViewUtils.showToast(task.context, R.string.toast_download_successful);
            return;
        }
        EventLogger.onEvent(task.context, "video_download", "download_fail");
        ViewUtils.showToast(task.context, R.string.toast_download_failed);
    }
}

/*
 * Result callback for GIF downloads queued by MediaDownloader.downloadGif: it shows a success or
 * failure toast on the downloader's activity and logs a gif_mp4 event labelled download_sucess or
 * download_fail.
 */
package com.ss.android.essay.base.download;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;

class GifDownloadCallback implements MediaDownloader.DownloadCallback {
    final MediaDownloader downloader;

    GifDownloadCallback(MediaDownloader loader) {
        this.downloader = loader;
    }

    @Override
    public void onResult(boolean success) {
        String label;
        if (success) {
            label = "download_sucess";
            ViewUtils.showToast(this.downloader.activity, R.string.toast_download_successful);
        } else {
            label = "download_fail";
            ViewUtils.showToast(this.downloader.activity, R.string.toast_download_failed);
        }
        EventLogger.onEvent(this.downloader.activity, "gif_mp4", label);
    }
}

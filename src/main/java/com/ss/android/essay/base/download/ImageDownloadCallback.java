/*
 * Result callback for image downloads queued by MediaDownloader.downloadImage; unlike the GIF
 * callback it only shows a success or failure toast and logs no event.
 */
package com.ss.android.essay.base.download;

import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;

class ImageDownloadCallback implements MediaDownloader.DownloadCallback {
    final MediaDownloader downloader;

    ImageDownloadCallback(MediaDownloader loader) {
        this.downloader = loader;
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            ViewUtils.showToast(this.downloader.activity, R.string.toast_download_successful);
        } else {
            ViewUtils.showToast(this.downloader.activity, R.string.toast_download_failed);
        }
    }
}

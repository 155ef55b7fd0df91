/*
 * Background job on MediaDownloader's single-thread executor that downloads one image into
 * directory/fileName, runs the media scanner on that path, then posts the result to the activity's
 * UI thread as a DownloadResultRunnable wrapping the callback.
 */
package com.ss.android.essay.base.download;

import com.ss.android.common.util.MediaScanUtils;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.newmedia.data.ImageInfo;

import java.io.File;

class ImageDownloadTask implements Runnable {
    final MediaDownloader downloader;
    final ImageInfo imageInfo;
    final String directory;
    final String fileName;
    final MediaDownloader.DownloadCallback callback;

    ImageDownloadTask(MediaDownloader downloader, ImageInfo imageInfo, String savePath, String saveName, MediaDownloader.DownloadCallback callback) {
        this.downloader = downloader;
        this.imageInfo = imageInfo;
        this.directory = savePath;
        this.fileName = saveName;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            boolean success = UrlUtils.downloadImage(downloader.activity, 31457280, imageInfo.mUri, imageInfo.mUrlList, directory, null, fileName, null, null);
            // The scan runs whatever the download result was.
            MediaScanUtils.scanFile(downloader.activity, (new StringBuilder(directory)).append(File.separator).append(fileName).toString());
            downloader.activity.runOnUiThread(new MediaDownloader.DownloadResultRunnable(success, callback));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}

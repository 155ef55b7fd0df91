/*
 * Saves videos, GIFs and images into a DCIM subfolder named after the app on external storage.
 * downloadVideo starts a VideoDownloadTask on its own ApiThread, while downloadGif and
 * downloadImage first try to copy the file out of Fresco's main disk cache and otherwise queue an
 * ImageDownloadTask on a shared executor. Background tasks hand results back to the activity's UI
 * thread, where callbacks show toasts.
 */
package com.ss.android.essay.base.download;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.facebook.imagepipeline.request.ImageRequest;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.FileUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.MediaScanUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.ApiThread;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.feed.data.VideoInfo;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.newmedia.data.ImageUrlItem;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MediaDownloader {
    /**
     * Static, so all MediaDownloader instances share one worker thread and image downloads run one
     * at a time in submission order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Used by this package's tasks and callbacks for toasts, the media scanner and runOnUiThread.
     */
    final Activity activity;

    public MediaDownloader(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null videoInfo fails, then unmounted storage stops; otherwise the file goes to
     * storage/DCIM/appName and the start toast shows right after the thread starts, before any
     * result.
     */
    public static void downloadVideo(Context context, VideoInfo videoInfo) {
        EventLogger.onEvent(context, "video_download", "download");
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ViewUtils.showToast(context, R.string.network_unavailable);
        }
        if (videoInfo == null) {
            ViewUtils.showToast(context, R.string.toast_download_failed);
        } else if (!Environment.getExternalStorageState().equals("mounted")) {
            ViewUtils.showToast(context, R.string.toast_download_sdcard_unavail);
        } else {
            String appName = AppData.initAdSdkIfNeeded().getCommonConfig().getAppName();
            String fullPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "DCIM" + File.separator + appName;
            new ApiThread(new VideoDownloadTask(videoInfo, fullPath, context), "download-video-thread", false).start();
            ViewUtils.showToast(context, R.string.toast_download_start);
        }
    }

    /**
     * The callback runs later on the UI thread, once the task posts its DownloadResultRunnable.
     */
    private void submitImageDownload(ImageInfo imageInfo, String savePath, String fileName, DownloadCallback callback) {
        executor.submit(new ImageDownloadTask(this, imageInfo, savePath, fileName, callback));
    }

    /**
     * Returns false instead of throwing if reading the storage state fails; the stack trace prints
     * only when Logger.debug() is true.
     */
    public static boolean isExternalStorageMounted() {
        boolean result = false;
        try {
            result = "mounted".equals(Environment.getExternalStorageState());
        } catch (Exception e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        return result;
    }

    // Copies the image out of the pipeline's disk cache when one of its urls is already cached.
    private boolean saveFromCache(ImageInfo imageinfo, String savePath, String saveName) {
        boolean result = false;
        // Tries the image's urls in list order and stops at the first whose encoded cache key has
        // a file in the main disk cache; a null or empty list, or no cached file, yields false.
        List<ImageUrlItem> urlList = ImageInfo.extractImageUrlList("", imageinfo.mUrlList);
        if (urlList != null && !urlList.isEmpty()) {
            for (int i = 0; i < urlList.size(); i++) {
                Uri uri = Uri.parse(urlList.get(i).url);
                if (ListImageLoader.isCached(uri)) {
                    ImageRequest imageRequest = ImageRequest.fromUri(uri);
                    com.facebook.cache.common.CacheKey cacheKey = com.facebook.imagepipeline.cache.DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest);
                    com.facebook.binaryresource.BinaryResource resource = com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getMainDiskStorageCache().getResource(cacheKey);
                    if (resource != null) {
                        File file = ((com.facebook.binaryresource.FileBinaryResource) resource).getFile();
                        File savedFile = new File(savePath, saveName);
                        // An existing file of that name is left as is yet still counts as success,
                        // so a repeat save neither copies nor rescans.
                        if (!savedFile.exists()) {
                            FileUtils.copyFile(file.getAbsolutePath(), savePath, saveName);
                            MediaScanUtils.scanFile(activity, (new StringBuilder(savePath)).append(File.separator).append(saveName).toString());
                        }
                        return true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same flow as downloadImage but with a callback that also logs gif_mp4 events; a cache hit
     * reports success at once on the calling thread, a miss queues a network download.
     */
    public void downloadGif(ImageInfo imageInfo, String saveName) {
        if (imageInfo == null) {
            ViewUtils.showToast(activity, R.string.toast_download_failed);
        } else if (!isExternalStorageMounted()) {
            ViewUtils.showToast(activity, R.string.toast_download_sdcard_unavail);
        } else {
            String appName = AppData.initAdSdkIfNeeded().getCommonConfig().getAppName();
            String fullPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "DCIM" + File.separator + appName;
            if (saveFromCache(imageInfo, fullPath, saveName)) {
                ViewUtils.showToast(activity, R.string.toast_download_successful);
            } else {
                submitImageDownload(imageInfo, fullPath, saveName, new GifDownloadCallback(this));
                ViewUtils.showToast(activity, R.string.toast_download_start);
            }
        }
    }

    /**
     * Rejects a null imageInfo, then unmounted storage; the target is storage/DCIM/appName with
     * the caller's saveName.
     */
    public void downloadImage(ImageInfo imageInfo, String saveName) {
        if (imageInfo == null) {
            ViewUtils.showToast(activity, R.string.toast_download_failed);
        } else if (!isExternalStorageMounted()) {
            ViewUtils.showToast(activity, R.string.toast_download_sdcard_unavail);
        } else {
            String appName = AppData.initAdSdkIfNeeded().getCommonConfig().getAppName();
            String fullPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "DCIM" + File.separator + appName;
            if (saveFromCache(imageInfo, fullPath, saveName)) {
                ViewUtils.showToast(activity, R.string.toast_download_successful);
            } else {
                submitImageDownload(imageInfo, fullPath, saveName, new ImageDownloadCallback(this));
                ViewUtils.showToast(activity, R.string.toast_download_start);
            }
        }
    }

    /**
     * Carries a task's result to the UI thread via Activity.runOnUiThread and hands the stored
     * flag to the callback there.
     */
    static class DownloadResultRunnable implements Runnable {
        private final boolean success;
        private final DownloadCallback callback;

        public DownloadResultRunnable(boolean isSuccess, DownloadCallback callback) {
            this.success = isSuccess;
            this.callback = callback;
        }

        @Override
        public void run() {
            this.callback.onResult(this.success);
        }
    }

    /**
     * Implemented by GifDownloadCallback and ImageDownloadCallback; onResult runs on the UI
     * thread.
     */
    interface DownloadCallback {
        void onResult(boolean success);
    }
}

/*
 * Background job started by MediaDownloader.downloadVideo on an ApiThread: it downloads the video
 * into savePath as a millisecond-timestamp .mp4, runs the media scanner on that path and posts the
 * result as a VideoDownloadResultTask.
 */
package com.ss.android.essay.base.download;

import android.app.Activity;
import android.content.Context;

import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.MediaScanUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.essay.base.feed.data.VideoInfo;

import java.io.File;

final class VideoDownloadTask implements Runnable {
    final VideoInfo videoInfo;
    final String savePath;
    final Context context;

    VideoDownloadTask(VideoInfo videoInfo, String savePath, Context context) {
        this.videoInfo = videoInfo;
        this.savePath = savePath;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            String saveName = String.valueOf(System.currentTimeMillis()) + ".mp4";
            // Only the first url is tried, with the app's common log parameters added; an empty
            // url list throws, which the catch turns into a printed stack trace and no toast.
            boolean success = NetworkUtils.downloadFile(0, AppLog.addCommonParams(videoInfo.mUrlList.get(0), false), savePath, null, saveName, null, null, new ImageCache(), null, null, null);
            MediaScanUtils.scanFile(context, (new StringBuilder(savePath)).append(File.separator).append(saveName).toString());
            // The result is shown only when the context is an Activity; any other context gets no
            // result toast.
            if (context != null && (context instanceof Activity)) {
                ((Activity) context).runOnUiThread(new VideoDownloadResultTask(this, success));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}

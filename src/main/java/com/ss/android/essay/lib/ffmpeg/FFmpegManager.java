/*
 * Keeps one process-wide manager that decides when to fetch a newer native library archive and
 * reports download progress to the app. tryCheckFFmepgVersion throttles version checks; an
 * FFmpegVersionChecker thread posts message 10 with the server's version to mHandler, and
 * handleMsg stores it and starts downloadFFmpeg on Wi-Fi when needToDownloadFFmpeg says so. The
 * FFmpegDownloader then calls back through the DownloadListener methods, each of which becomes a
 * local broadcast carrying a progress value. The downloader is created lazily, shared by
 * hasDownloaded, downloadFFmpeg and canDownload, and dropped after a successful download.
 */
package com.ss.android.essay.lib.ffmpeg;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.common.util.WeakHandler.HandlerCallback;
import com.ss.android.essay.lib.app.LibAppData;
import com.ss.android.newmedia.downloads.DownloadListener;

import java.io.File;

public class FFmpegManager implements HandlerCallback, DownloadListener<String> {
    public static final boolean FFMPEG_INCLUDE = false;
    private static FFmpegManager sInstance;
    /**
     * Extra name for the progress broadcast: 0 when a download starts, the reported percentage
     * while it runs, 100 on success and -1 on failure.
     */
    public static final String KEY_DOWNLAOD_PROGRESS = "download_progress";

    private FFmpegDownloader mDownloadManager;
    private final String TAG = "FFmpegManager";
    private final long RETRY_INTERVAL = 5 * 60 * 1000; // 5 min
    private final long CHECK_INTERVAL = 24 * 60 * 60 * 1000; // 1 day


    private String mDownloadUrl;
    private WeakHandler mHandler;
    private long mLastRetryTime;
    private long mLastCheckTime;
    private Context mContext;
    private LibAppData mAppData;
    private final int mFFmpegBuiltInVersion = 10;

    /**
     * The double check under the class lock creates only one instance even if two threads race
     * here; later calls ignore their context argument.
     */
    public static FFmpegManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FFmpegManager.class) {
                if (sInstance == null) {
                    sInstance = new FFmpegManager(context);
                }
            }
        }
        return sInstance;
    }

    private FFmpegManager(Context context) {
        mHandler = new WeakHandler(this);
        mAppData = LibAppData.getInstance3();
        // The application context is kept so the singleton does not hold an Activity alive.
        mContext = context.getApplicationContext();
        mDownloadUrl = buildDownloadUrl();
    }

    /**
     * Passes a null context, so getInstance must already have been called with a real Context;
     * otherwise the constructor is reached with null.
     */
    public static String getMMLibDir() {
        return getInstance(null).getFFmpegFilePath();
    }

    private String buildDownloadUrl() {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("https://api.example/neihan/service/client_file/v1/");
        String arch = "";
        // ABIs other than the three listed leave arch empty, so the query still carries "arch="
        // with no value.
        String cpuAbi = Build.CPU_ABI;
        if ("armeabi-v7a".equals(cpuAbi))
            arch = "armv7";
        else if ("armeabi".equals(cpuAbi))
            arch = "arm";
        else if ("x86".equals(cpuAbi))
            arch = "x86";
        urlBuilder.append("?arch=").append(arch);
        urlBuilder.append("&file=").append("nhmm_4_4_x_zip");
        return urlBuilder.toString();
    }

    private void sendBroadcast(int progress) {
        Intent intent = new Intent("com.ss.android.lib.ffmpeg");
        intent.putExtra(KEY_DOWNLAOD_PROGRESS, progress);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * 触发下载
     */
    public void canDownload() {
        // Does nothing until downloadFFmpeg or hasDownloaded has created the downloader.
        if (mDownloadManager != null)
            mDownloadManager.allowDownload(mDownloadUrl);
    }

    public void checkFFmpegVersion() {

        Logger.d("LibAppData", "check_ffmepg_version");

        // fetch the latest ffmpeg version from the server
        FFmpegVersionChecker checker = new FFmpegVersionChecker(mHandler);
        checker.start();

    }

    public void downloadFFmpeg() {
        try {
            if (mDownloadManager == null)
                mDownloadManager = new FFmpegDownloader(getFFmpegSaveDir());
            mDownloadManager.download(mDownloadUrl, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finishDownload(String url, boolean success) {
        if (success) {
            sendBroadcast(100);
            // The version from the last check becomes the installed version, so
            // needToDownloadFFmpeg stops asking for it; nulling the downloader makes the next use
            // build a fresh one.
            mAppData.setFfmpegVersion(mAppData.getFfmpegVersionOnline());
            mDownloadManager = null;
        } else
            sendBroadcast(-1);
    }

    public String getFFmpegFilePath() {
        return getFFmpegSaveDir();
    }

    public String getFFmpegSaveDir() {
        String saveDir = mContext.getDir("lib",
                Context.MODE_PRIVATE).getAbsolutePath()
                + File.separator;
        return saveDir;
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 10: // version check result
                // The check time is recorded only when a result arrives, so a failed check leaves
                // the one-day gate open and another attempt is allowed after the five-minute retry
                // gap.
                mLastCheckTime = System.currentTimeMillis();
                final int ffmpegVersionOnline = msg.arg1;
                mAppData.setFfmpegVersionOnline(ffmpegVersionOnline);
                if (needToDownloadFFmpeg()
                        && NetworkUtils.isWifi(mContext)) {
                    downloadFFmpeg();
                }
                break;
        }
    }

    public boolean hasDownloaded() {
        boolean result = false;
        try {
            if (mDownloadManager == null)
                mDownloadManager = new FFmpegDownloader(getFFmpegSaveDir());
            result = mDownloadManager.isDownloaded(mDownloadUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean isDownloading() {
        return mDownloadManager == null ? false : mDownloadManager
                .isDownloading(mDownloadUrl);
    }

    /**
     * 当前状态是否需要进行ffmpeg下载
     */
    public boolean needToDownloadFFmpeg() {

        // Example: online version 11 against stored 10 returns true without looking at files; with
        // equal versions it is still true when the archive is not marked downloaded. hasDownloaded
        // may create the downloader as a side effect.
        return mAppData.getFfmpegVersionOnline() > mAppData.getFfmpegVersion()
                || (!hasDownloaded());
    }

    @Override
    public void onCanceled(String url) {
        Logger.d(TAG, "download canceled");
    }

    @Override
    public void progress(String url, int percentage) {
        sendBroadcast(percentage);
    }

    @Override
    public void startDownload(String taskKey) {
        sendBroadcast(0);
    }

    public void tryCheckFFmepgVersion() {
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            Logger.d("LibAppData", "network not available");
            return;
        }
        long currentTime = System.currentTimeMillis();
        // Both gates must pass: with both times starting at zero the first call passes; after a
        // result the next check waits a day, while after an attempt with no result it waits five
        // minutes.
        if (currentTime - mLastCheckTime >= CHECK_INTERVAL &&
                currentTime - mLastRetryTime >= RETRY_INTERVAL) {
            // The attempt time is stamped before the thread starts, so calls within five minutes
            // do nothing even while a check is still running.
            mLastRetryTime = currentTime;
            checkFFmpegVersion();
        }
    }
}

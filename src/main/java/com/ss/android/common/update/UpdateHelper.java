/*
 * One process-wide instance holds the last answer of the version service; checkUpdate fills it,
 * and the synchronized getters read it. startPreDownload runs one download thread that writes the
 * apk into the public Downloads folder, and getPreDownloadedFile reports that file only while its
 * name still matches the newest version. showUpdateDialog reads the answer and opens the update
 * screen on yes. stopUpdate, onClosed and release change what later calls do, and until
 * checkUpdate succeeds the others see no version.
 */
package com.ss.android.common.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.ss.android.common.ResponseUtils;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UrlConstants;

import org.json.JSONObject;

import java.io.File;

/**
 * New versions of the app: asks the version service whether one exists (the request carries our
 * version_code among the common parameters), downloads its apk in the background and offers it
 * to the user.
 *
 * The service answers {"message":"success","data":{...}} with real_version_code,
 * tip_version_name, whats_new, download_url, force_update, pre_download,
 * pre_download_delay_days, pre_download_delay_second and check_delay (seconds).
 */
public class UpdateHelper {
    private static final String TAG = "UpdateHelper";
    private static final String UPDATE_ACTIVITY = "com.ss.android.sdk.activity.UpdateActivity";

    /**
     * Told when what is known about the newest version changes.
     */
    public interface UpdateListener {
        void onUpdateInfoChanged();
    }

    private static UpdateHelper sInstance;

    private int latestVersionCode;
    private String versionName;
    private String whatsNew;
    private String downloadUrl;
    private boolean forceUpdate;
    private boolean preDownload;
    private int preDownloadDelayDays;
    /**
     * -1 until an answer gives a value, and also the value used when the answer lacks the key.
     */
    private long preDownloadDelaySeconds = -1L;
    private int checkDelay;
    /**
     * Set by onClosed and cleared only by release; while it is set, automatic prompts are skipped.
     */
    private boolean closedByUser;

    /**
     * downloadThread is the running download, if any. downloadTracker is a fresh object per
     * download whose identity marks the current one. downloadedFile is set only by a download that
     * finishes while it is still current.
     */
    private Thread downloadThread;
    private ImageCache downloadTracker;
    private File downloadedFile;

    public static synchronized UpdateHelper getInstance() {
        if (sInstance == null) {
            sInstance = new UpdateHelper();
        }
        return sInstance;
    }

    private UpdateHelper() {
    }

    /**
     * Asks the version service; blocks, so call it off the main thread. False when the request
     * fails.
     */
    public boolean checkUpdate() {
        try {
            String response = NetworkUtils.executeGet(-1, UrlConstants.CHECK_VERSION_URL);
            JSONObject json = new JSONObject(response);
            if (!ResponseUtils.isSuccess(json)) {
                return false;
            }
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return false;
            }
            // All fields change together under the lock, so the synchronized getters never see
            // half of one answer and half of another.
            synchronized (this) {
                // optInt and optString give 0 and an empty string for missing keys instead of
                // throwing.
                latestVersionCode = data.optInt("real_version_code");
                versionName = data.optString("tip_version_name");
                whatsNew = data.optString("whats_new");
                downloadUrl = data.optString("download_url");
                forceUpdate = ResponseUtils.optBoolean(data, "force_update", false);
                preDownload = ResponseUtils.optBoolean(data, "pre_download", false);
                preDownloadDelayDays = data.optInt("pre_download_delay_days");
                preDownloadDelaySeconds = data.optLong("pre_download_delay_second", -1L);
                checkDelay = data.optInt("check_delay");
            }
            return true;
        } catch (Exception e) {
            Logger.w(TAG, "check update failed: " + e);
            return false;
        }
    }

    /**
     * True when the service named a version newer than the running one and where to get it.
     */
    public synchronized boolean isUpdateAvailable() {
        // Example: real_version_code 120 against a running 118 with a download URL gives true; 118
        // against 118 gives false.
        return latestVersionCode > AppLog.getVersionCode(Integer.MAX_VALUE) && !StringUtils.isEmpty(downloadUrl);
    }

    public synchronized int getLatestVersionCode() {
        return latestVersionCode;
    }

    public synchronized String getVersionName() {
        return versionName;
    }

    public synchronized String getWhatsNew() {
        return whatsNew;
    }

    public synchronized boolean isForceUpdate() {
        return forceUpdate;
    }

    /**
     * Whether the apk should be fetched before the user is asked.
     */
    public synchronized boolean needPreDownload() {
        return preDownload;
    }

    public synchronized int getPreDownloadDelayDays() {
        return preDownloadDelayDays;
    }

    public synchronized long getPreDownloadDelaySeconds() {
        return preDownloadDelaySeconds;
    }

    /**
     * Seconds to wait before checking again.
     */
    public synchronized int getUpdateCheckDelay() {
        return checkDelay;
    }

    /**
     * The downloaded apk of the newest version, or null while there is none.
     */
    public synchronized File getPreDownloadedFile() {
        // The expected name follows latestVersionCode, so update_120.apk stops counting once a
        // check reports 121; isFile also drops a file deleted since.
        File apk = apkFile();
        if (downloadedFile != null && downloadedFile.equals(apk) && apk.isFile()) {
            return apk;
        }
        return null;
    }

    /**
     * Starts fetching the apk in the background, unless it is already there or on its way.
     */
    public synchronized void startPreDownload() {
        if (!isUpdateAvailable() || getPreDownloadedFile() != null
                || (downloadThread != null && downloadThread.isAlive())) {
            return;
        }
        // Values are copied into finals before the thread starts, so a later checkUpdate or
        // release cannot change this download's URL or path.
        final File apk = apkFile();
        final String url = downloadUrl;
        final ImageCache tracker = new ImageCache();
        // The new tracker becomes current, so any older download that finishes later fails the
        // identity check and is not recorded.
        downloadTracker = tracker;
        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = NetworkUtils.downloadFile(0, url, apk.getParent(), null, apk.getName(), null, null,
                        tracker, null, null, null);
                synchronized (UpdateHelper.this) {
                    // Recorded only when the download succeeded and no stopUpdate or newer start
                    // has replaced the tracker meanwhile.
                    if (ok && downloadTracker == tracker) {
                        downloadedFile = apk;
                    }
                }
            }
        }, "UpdateDownload");
        downloadThread.start();
    }

    /**
     * Aborts a running download.
     */
    public synchronized void stopUpdate() {
        if (downloadTracker != null) {
            downloadTracker.clear();
            // With the tracker null, a download that still finishes is not recorded; clearing
            // downloadThread lets startPreDownload begin a new one.
            downloadTracker = null;
        }
        downloadThread = null;
    }

    /**
     * The user closed the update screen: automatic prompts stop until the next check finds a
     * version.
     */
    public synchronized void onClosed() {
        closedByUser = true;
    }

    /**
     * Aborts a running download and forgets the version found, so that the next check starts
     * afresh.
     */
    public synchronized void release() {
        stopUpdate();
        latestVersionCode = 0;
        downloadUrl = null;
        // closedByUser is reset here only, which lets automatic prompts show again.
        closedByUser = false;
    }

    /**
     * Asks the user about the new version; yes opens the update screen. An automatic prompt is
     * not shown again after the user closed the update screen.
     */
    public void showUpdateDialog(final Context context, boolean automatic) {
        String message;
        synchronized (this) {
            // Checks and reads under the lock, then builds the dialog outside it, so the UI work
            // never holds the lock that other threads use.
            if (!isUpdateAvailable() || (automatic && closedByUser)) {
                return;
            }
            // Falls back to the version name when there is no what's-new text.
            message = StringUtils.isEmpty(whatsNew) ? versionName : whatsNew;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(versionName);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent().setClassName(context, UPDATE_ACTIVITY);
                // Starting an activity from a context that is not an activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof android.app.Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        });
        // A forced update gets no cancel button and cannot be dismissed by back or by touching
        // outside, leaving only the update choice.
        if (!isForceUpdate()) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.setCancelable(!isForceUpdate());
        builder.show();
    }

    private File apkFile() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // One file per version code: 120 gives update_120.apk.
        return new File(dir, "update_" + latestVersionCode + ".apk");
    }
}

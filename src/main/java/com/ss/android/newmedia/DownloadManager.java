/*
 * Wraps the system download manager as a process-wide singleton. enqueue checks external storage
 * and the optional static DownloadPolicy, then queues the URL into the public Downloads directory.
 * getTask reads system rows into DownloadTask snapshots, and resume opens a finished file or
 * re-queues a failed download. The policy is set separately through setPolicy; until then enqueue
 * makes no network check and uses the default notification. A lookup by URL scans every row the
 * system returns and keeps the highest id.
 */
package com.ss.android.newmedia;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.downloads.DownloadPolicy;

import java.io.File;

/**
 * The app's downloads, kept by the system download manager. Statuses are the system's: 1 pending,
 * 2 running, 4 paused, 8 successful, 16 failed.
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";
    private static DownloadManager instance;
    /**
     * Static and shared by every caller; null means no network check and the default notification
     * visibility.
     */
    private static DownloadPolicy policy;

    private final Context context;
    private final android.app.DownloadManager system;

    /**
     * One download as last seen.
     */
    public static class DownloadTask {
        public long id;
        public int status;
        public String url;
        public String path;
        public String packageName;
        public long totalBytes;
        public long currentBytes;
    }

    public static class Query extends android.app.DownloadManager.Query {
    }

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext();
        system = (android.app.DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    public static void setPolicy(DownloadPolicy downloadPolicy) {
        policy = downloadPolicy;
    }

    static DownloadPolicy getPolicy() {
        return policy;
    }

    public Cursor query(android.app.DownloadManager.Query query) {
        return system.query(query);
    }

    /**
     * Queues url into the public download directory. Returns the id, or -1 when storage or the
     * policy does not allow it.
     */
    public long enqueue(String url, String name, boolean wifiOnly, boolean hideNotification, boolean visibleInUi) {
        // Checks the storage mount because the destination below is the external public Downloads
        // directory.
        if (!AvatarCache.canWrite() || (policy != null && !policy.isNetworkAllowed(context))) {
            return -1;
        }
        // Any exception while building or queueing the request, for example from a non-HTTP URL
        // rejected by the Request constructor, is logged and returns -1.
        try {
            android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(Uri.parse(url));
            // The file name comes from the URL alone, with no content disposition or MIME type.
            String fileName = android.webkit.URLUtil.guessFileName(url, null, null);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            if (!StringUtils.isEmpty(name)) {
                request.setTitle(name);
            }
            // With wifiOnly set, the download may not use metered networks.
            request.setAllowedOverMetered(!wifiOnly);
            // a silent policy leaves out the progress notification, hideNotification every one
            int visibility = policy != null && policy.isSilentMode()
                    ? android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION
                    : android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED;
            // hideNotification overrides whatever visibility the policy chose.
            request.setNotificationVisibility(hideNotification ? android.app.DownloadManager.Request.VISIBILITY_HIDDEN
                    : visibility);
            request.setVisibleInDownloadsUi(visibleInUi);
            return system.enqueue(request);
        } catch (Exception e) {
            Logger.w(TAG, "enqueue " + url + " failed: " + e);
            return -1;
        }
    }

    /**
     * The newest download of url, or null.
     */
    public DownloadTask getTask(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Unfiltered query, so every row the system returns for the app is read and matched by
            // URI below.
            cursor = system.query(new android.app.DownloadManager.Query());
            DownloadTask found = null;
            // A null cursor throws here, and the catch returns null.
            while (cursor.moveToNext()) {
                if (url.equals(cursor.getString(cursor.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_URI)))) {
                    DownloadTask task = toTask(cursor);
                    // Example: rows with ids 12 and 15 for the same URL give the task with id 15.
                    if (found == null || task.id > found.id) {
                        found = task;
                    }
                }
            }
            return found;
        } catch (Exception e) {
            Logger.w(TAG, "getTask exception: " + e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The download with this id, or null.
     */
    public DownloadTask getTask(long id) {
        Cursor cursor = null;
        try {
            cursor = system.query(new android.app.DownloadManager.Query().setFilterById(id));
            // The id filter matches at most one row.
            return cursor.moveToNext() ? toTask(cursor) : null;
        } catch (Exception e) {
            Logger.w(TAG, "getTask exception: " + e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private DownloadTask toTask(Cursor cursor) {
        DownloadTask task = new DownloadTask();
        task.id = cursor.getLong(cursor.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_ID));
        task.status = cursor.getInt(cursor.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_STATUS));
        task.url = cursor.getString(cursor.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_URI));
        task.totalBytes = cursor.getLong(cursor.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        task.currentBytes = cursor.getLong(
                cursor.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        String localUri = cursor.getString(cursor.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_LOCAL_URI));
        // The local URI is parsed to a file path; it stays null when the system has not reported a
        // local file.
        task.path = localUri != null ? Uri.parse(localUri).getPath() : null;
        // The package name is read only for finished downloads, and it stays null when the file is
        // not an installable archive.
        if (task.status == android.app.DownloadManager.STATUS_SUCCESSFUL && task.path != null) {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(task.path, 0);
            task.packageName = info != null ? info.packageName : null;
        }
        return task;
    }

    /**
     * A finished download whose file is gone.
     */
    public boolean isDownloadInvalid(DownloadTask task) {
        // A null task counts as invalid. A pending, running or failed task is valid here even when
        // its file is missing.
        return task == null || (task.status == android.app.DownloadManager.STATUS_SUCCESSFUL
                && (task.path == null || !new File(task.path).exists()));
    }

    /**
     * Acts on a download by its status: a finished one is opened (an APK installs), a failed one
     * is queued again. A running or paused one is left to the system, which resumes paused
     * downloads itself.
     */
    public static void resume(Context context, int status, long id) {
        DownloadManager manager = getInstance(context);
        if (status == android.app.DownloadManager.STATUS_SUCCESSFUL) {
            // Null when the system has no file for this id, and nothing is opened then.
            Uri uri = manager.system.getUriForDownloadedFile(id);
            if (uri == null) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, manager.system.getMimeTypeForDownloadedFile(id));
            // NEW_TASK lets the start work from the application context; the read grant lets the
            // viewer open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.w(TAG, "open download " + id + " failed: " + e);
            }
        } else if (status == android.app.DownloadManager.STATUS_FAILED) {
            // Read before remove, because remove drops the row and its URL with it.
            DownloadTask task = manager.getTask(id);
            if (task != null) {
                manager.system.remove(id);
                // Re-queued with no title, metered networks allowed and visible in the UI; the new
                // download gets a new id, and the returned id is discarded.
                manager.enqueue(task.url, null, false, false, true);
            }
        }
    }
}

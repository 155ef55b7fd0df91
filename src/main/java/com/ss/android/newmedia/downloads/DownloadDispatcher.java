/*
 * Polls the system download state on its own background thread and fans changes out to per-id
 * listeners. registerListener binds the ad, adds the listener, forgets the last-seen state and
 * restarts the poll loop. pollDownloads snapshots the ids, asks DownloadManager for each task, and
 * reports only when status or byte count changed since the last report. The loop reschedules
 * itself every POLL_INTERVAL while any listener remains and stops once none do. Both maps are
 * guarded by the instance lock.
 */
package com.ss.android.newmedia.downloads;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.ss.android.newmedia.DownloadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Follows downloads for their screens: while listeners are registered it looks at their downloads
 * twice a second and reports each change, as state 1 (waiting or running), 2 (paused) or 3
 * (finished or failed). Registering also binds the download to the ad it came from.
 */
public class DownloadDispatcher {
    private static final long POLL_INTERVAL = 500L;
    private static DownloadDispatcher instance;

    /**
     * Gets the download it follows, then its progress.
     */
    public interface Listener {
        void onDownloadProgress(DownloadManager.DownloadTask task, int state, long total, long progress, long extra);

        void setDownloadId(long id);
    }

    private final Context context;
    /**
     * Download id to its listeners; an id is present only while it has at least one.
     */
    private final Map<Long, List<Listener>> listeners = new HashMap<Long, List<Listener>>();
    /**
     * Last reported "status/currentBytes" per id, used to skip unchanged polls.
     */
    private final Map<Long, String> lastSeen = new HashMap<Long, String>();
    private final Handler handler;
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            pollDownloads();
        }
    };

    private DownloadDispatcher(Context context) {
        this.context = context.getApplicationContext();
        // A dedicated looper thread that is never quit; polls and listener callbacks run there,
        // not on the main thread.
        HandlerThread thread = new HandlerThread("DownloadDispatcher");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized DownloadDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDispatcher(context);
        }
        return instance;
    }

    public synchronized void registerListener(Long id, Listener listener, String adId, int adFrom) {
        if (id == null || id < 0 || listener == null) {
            return;
        }
        DownloadAdHelper.getInstance(context).bindAd(id, null, adId, adFrom);
        List<Listener> list = listeners.get(id);
        if (list == null) {
            list = new ArrayList<Listener>();
            listeners.put(id, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
        // Gives the listener its id at once on the caller's thread, before any progress.
        listener.setDownloadId(id);
        // Clearing this makes the next poll report the current state even if it is unchanged, so a
        // new listener gets a first update.
        lastSeen.remove(id);
        // Removing before posting keeps a single poll chain; otherwise each register would start
        // another chain and the polls would multiply.
        handler.removeCallbacks(poll);
        handler.post(poll);
    }

    public synchronized void unregisterListener(Long id, Listener listener) {
        // A null id or unknown listener is ignored; polling stops on its own at the next run once
        // no ids remain.
        List<Listener> list = id != null ? listeners.get(id) : null;
        if (list != null) {
            list.remove(listener);
            if (list.isEmpty()) {
                listeners.remove(id);
                lastSeen.remove(id);
            }
        }
    }

    private void pollDownloads() {
        List<Long> ids;
        synchronized (this) {
            // Snapshot, so the lookups below run without holding the lock.
            ids = new ArrayList<Long>(listeners.keySet());
        }
        DownloadManager manager = DownloadManager.getInstance(context);
        for (Long id : ids) {
            DownloadManager.DownloadTask task = manager.getTask(id);
            // With no task yet, last-seen is left alone, so the download is reported once it
            // appears.
            if (task == null) {
                continue;
            }
            int state;
            // Paused maps to 2; successful or failed to 3; pending, running or anything else to 1.
            if (task.status == android.app.DownloadManager.STATUS_PAUSED) {
                state = 2;
            } else if (task.status == android.app.DownloadManager.STATUS_SUCCESSFUL
                    || task.status == android.app.DownloadManager.STATUS_FAILED) {
                state = 3;
            } else {
                state = 1;
            }
            List<Listener> targets;
            synchronized (this) {
                // For example "2/1024"; a change in either status or bytes produces a new report.
                String seen = task.status + "/" + task.currentBytes;
                // Also skips ids that were unregistered while this poll ran.
                if (seen.equals(lastSeen.get(id)) || !listeners.containsKey(id)) {
                    continue;
                }
                lastSeen.put(id, seen);
                targets = new ArrayList<Listener>(listeners.get(id));
            }
            for (Listener listener : targets) {
                // Listeners are called outside the lock on a copy of the list; extra is always 0
                // here.
                listener.onDownloadProgress(task, state, task.totalBytes, task.currentBytes, 0);
            }
        }
        synchronized (this) {
            if (!listeners.isEmpty()) {
                handler.postDelayed(poll, POLL_INTERVAL);
            }
        }
    }
}

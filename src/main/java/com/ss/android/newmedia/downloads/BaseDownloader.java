/*
 * Runs each download on its own thread. download() registers a DownloadPiece in the running map
 * under the item's key. runDownload then fetches into a .tmp file beside the target, swaps it in,
 * runs onDownloadComplete, drops the piece and posts the result. Start, progress and finish reach
 * every listener attached to the piece through the main-thread handler, and callers asking for an
 * item already running just join its listener list. The running map and each piece's listener list
 * are guarded by the instance lock.
 */
package com.ss.android.newmedia.downloads;

import android.os.Handler;
import android.os.Looper;

import com.ss.android.common.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads items into a directory, one thread per item, and tells listeners about start, progress
 * and end on the main thread. An item is named by its key, reported by its id, fetched from its
 * download url and stored under its file name; subclasses map their items to these.
 */
public abstract class BaseDownloader {
    private static final String TAG = "BaseDownloader";

    protected final String saveDir;
    // used when saveDir cannot be written
    protected final String fallbackDir;
    /**
     * Key to running piece. An entry exists from download() until the fetch ends, and it is what
     * makes a second request join instead of starting again.
     */
    private final Map<Object, DownloadPiece> running = new HashMap<Object, DownloadPiece>();
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread
     * downloads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected BaseDownloader(String saveDir) {
        this(saveDir, null);
    }

    protected BaseDownloader(String saveDir, String fallbackDir) {
        this.saveDir = saveDir;
        this.fallbackDir = fallbackDir;
    }

    /**
     * Decides de-duplication: items with equal keys share one download. The default uses the
     * item's own equals and hashCode.
     */
    protected Object toKey(Object item) {
        return item;
    }

    /**
     * Id handed to listeners; it defaults to the key.
     */
    protected Object toId(Object item) {
        return toKey(item);
    }

    protected String getDownloadUrl(Object item) {
        return String.valueOf(toKey(item));
    }

    /**
     * Joined directly to saveDir or fallbackDir with no separator added, so those must end with
     * one.
     */
    protected String getFileName(Object item) {
        return String.valueOf(toKey(item));
    }

    /**
     * Work to do on the downloaded file before it counts as downloaded; a failure fails the
     * download.
     */
    protected void onDownloadComplete(Object item) throws IOException {
    }

    /**
     * Where the item is or will be stored: saveDir, unless only the fallback directory holds it or
     * saveDir cannot be created.
     */
    public String toLocalPath(Object item) {
        String name = getFileName(item);
        File primary = new File(saveDir + name);
        // Without a fallback directory, or when the file already sits in saveDir, saveDir wins.
        if (fallbackDir == null || primary.exists()) {
            return primary.getPath();
        }
        File fallback = new File(fallbackDir + name);
        File dir = new File(saveDir);
        // A file present only in the fallback gives the fallback path, and so does a saveDir that
        // is missing and cannot be made. Otherwise saveDir is created here as a side effect and
        // used.
        if (fallback.exists() || !(dir.isDirectory() || dir.mkdirs())) {
            return fallback.getPath();
        }
        return primary.getPath();
    }

    public boolean isDownloaded(Object item) {
        // Downloads write to a .tmp file and rename at the end, so a partial fetch never appears
        // under this path.
        return item != null && new File(toLocalPath(item)).exists();
    }

    public synchronized boolean isDownloading(Object item) {
        return item != null && running.containsKey(toKey(item));
    }

    /**
     * Starts the download unless it runs already; the listener joins it either way. Without
     * ignoreCache an item already on disk is reported finished at once.
     */
    public void download(Object item, DownloadListener listener, boolean ignoreCache) {
        if (item == null) {
            return;
        }
        final DownloadPiece piece;
        // Check and insert happen under one lock, so two callers for the same key cannot both
        // start a thread.
        synchronized (this) {
            Object key = toKey(item);
            DownloadPiece current = running.get(key);
            if (current != null) {
                if (listener != null) {
                    current.listeners.add(listener);
                }
                return;
            }
            // A cache hit reports success synchronously on the calling thread, not through the
            // main handler, and no start or progress is sent.
            if (!ignoreCache && isDownloaded(item)) {
                if (listener != null) {
                    listener.finishDownload(toId(item), true);
                }
                return;
            }
            piece = new DownloadPiece(item, key, toId(item));
            if (listener != null) {
                piece.listeners.add(listener);
            }
            // The entry is in place before the thread starts, so calls from now until the end join
            // this piece.
            running.put(key, piece);
        }
        // One unpooled thread per download, with no limit on how many run at once.
        new Thread("BaseDownloader") {
            @Override
            public void run() {
                runDownload(piece);
            }
        }.start();
    }

    private void runDownload(final DownloadPiece piece) {
        // Start is posted rather than called, so it reaches listeners on the main thread. Posts to
        // one handler run in order, so start precedes progress and finish.
        post(new Runnable() {
            @Override
            public void run() {
                onDownloadStarted(piece);
            }
        });
        boolean success = false;
        File target = new File(toLocalPath(piece.item));
        File temp = new File(target.getPath() + ".tmp");
        try {
            // The result of mkdirs is ignored; if the directory can't be made, opening the temp
            // file throws and the download fails.
            target.getParentFile().mkdirs();
            fetch(piece, getDownloadUrl(piece.item), temp);
            // Replaces any older copy. If the old target cannot be deleted or the rename fails,
            // success is false without an exception.
            success = (!target.exists() || target.delete()) && temp.renameTo(target);
            if (success) {
                // Runs on the download thread after the file is in place; an IOException here
                // deletes the target and fails the download.
                onDownloadComplete(piece.item);
            }
        } catch (IOException e) {
            Logger.w(TAG, "download " + piece.key + " failed: " + e);
            success = false;
            target.delete();
        } finally {
            // Always runs; after a successful rename the temp file no longer exists, so this does
            // nothing then.
            temp.delete();
        }
        synchronized (this) {
            // Removed before finish is posted, so a download() arriving now starts afresh instead
            // of joining; this piece's listeners still get the result.
            running.remove(piece.key);
        }
        final boolean result = success;
        post(new Runnable() {
            @Override
            public void run() {
                onDownloadFinished(piece, result);
            }
        });
    }

    private void fetch(final DownloadPiece piece, String url, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        InputStream in = null;
        FileOutputStream out = null;
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("status " + conn.getResponseCode());
            }
            // The length is -1 when the server sends none; percent then stays 0 and no progress is
            // posted.
            long total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                // Posts only when the whole percent rises. With total 20,000, the first 8,192-byte
                // read gives 40 and is posted; a later read that leaves it at 40 is not.
                if (percent > lastPercent) {
                    lastPercent = percent;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onDownloadProgress(piece, percent);
                        }
                    });
                }
            }
        } finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
            conn.disconnect();
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * The copy is taken under the lock, so listeners added by download() during iteration don't
     * disturb the loop.
     */
    private synchronized List<DownloadListener> listenersOf(DownloadPiece piece) {
        return new ArrayList<DownloadListener>(piece.listeners);
    }

    /**
     * Runs on the main thread; an override that skips super leaves the listeners without the
     * event.
     */
    protected void onDownloadStarted(DownloadPiece piece) {
        for (DownloadListener listener : listenersOf(piece)) {
            listener.startDownload(piece.id);
        }
    }

    protected void onDownloadProgress(DownloadPiece piece, int progress) {
        for (DownloadListener listener : listenersOf(piece)) {
            listener.progress(piece.id, progress);
        }
    }

    protected void onDownloadFinished(DownloadPiece piece, boolean success) {
        for (DownloadListener listener : listenersOf(piece)) {
            listener.finishDownload(piece.id, success);
        }
    }
}

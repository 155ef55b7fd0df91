/*
 * Callbacks arrive on the main thread, except a finish for an already cached item, which comes on
 * the caller's thread.
 */
package com.ss.android.newmedia.downloads;

/**
 * Told about a BaseDownloader download, by the item's id.
 */
public interface DownloadListener<T> {
    void startDownload(T id);

    void progress(T id, int percentage);

    void finishDownload(T id, boolean success);

    void onCanceled(T id);
}

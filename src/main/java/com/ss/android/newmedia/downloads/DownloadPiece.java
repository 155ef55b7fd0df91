/*
 * Created by BaseDownloader and kept in its running map under key until the fetch ends.
 */
package com.ss.android.newmedia.downloads;

import java.util.ArrayList;
import java.util.List;

/**
 * One running BaseDownloader download and the listeners waiting for it.
 */
public class DownloadPiece {
    public final Object item;
    final Object key;
    final Object id;
    /**
     * Guarded by the owning BaseDownloader's lock: download() adds to it under that lock, and
     * listenersOf copies it the same way.
     */
    final List<DownloadListener> listeners = new ArrayList<DownloadListener>();

    DownloadPiece(Object item, Object key, Object id) {
        this.item = item;
        this.key = key;
        this.id = id;
    }
}

/*
 * An LruCache sized in entries, since sizeOf is not overridden. trim halves it, rounding down;
 * e.g. with 7 entries it keeps the 3 most recent.
 */
package com.ss.android.common.load;

import android.util.LruCache;

/**
 * A cache in memory holding at most a given number of entries; beyond it, the least recently
 * used entry goes.
 */
public class MemoryCache<K, V> extends LruCache<K, V> {

    public MemoryCache(int maxEntries) {
        super(maxEntries);
    }

    public void clear() {
        evictAll();
    }

    /**
     * Drops the least recently used half of the entries.
     */
    public void trim() {
        trimToSize(size() / 2);
    }
}

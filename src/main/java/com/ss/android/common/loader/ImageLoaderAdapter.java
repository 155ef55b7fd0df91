/*
 * A BaseAdapter base class that wires an AsyncLoader to two subclass hooks. The loader's proxy
 * forwards background work to loadInBackground and splits each delivered result into one onLoaded
 * call per target, in the order the targets asked. The constructor's sizes go straight to the
 * MemoryCache and the loader, and the cache is keyed like the loader so results can be found by
 * the same key.
 */
package com.ss.android.common.loader;

import android.widget.BaseAdapter;

import com.ss.android.common.load.AsyncLoader;
import com.ss.android.common.load.MemoryCache;

import java.util.Collection;

/**
 * A list adapter whose rows show values loaded in the background: imageCache keeps recent
 * results, imageLoader fetches missing ones through loadInBackground, and each result is handed
 * to onLoaded once per row that asked for it.
 */
public abstract class ImageLoaderAdapter<K, P, E, V, R> extends BaseAdapter {
    protected final MemoryCache<K, R> imageCache;
    protected final AsyncLoader<K, P, E, V, R> imageLoader;

    public ImageLoaderAdapter(int cacheSize, int maxTasks, int threadCount) {
        imageCache = new MemoryCache<K, R>(cacheSize);
        imageLoader = new AsyncLoader<K, P, E, V, R>(maxTasks, threadCount, new AsyncLoader.LoaderProxy<K, P, E, V, R>() {
            @Override
            public R doInBackground(K key, P param, E extra) {
                return loadInBackground(key, param, extra);
            }

            @Override
            public void onLoaded(K key, P param, E extra, Collection<V> targets, R result) {
                // A result reaches every row that requested the key before delivery, once each.
                for (V target : targets) {
                    ImageLoaderAdapter.this.onLoaded(key, param, extra, target, result);
                }
            }
        });
    }

    /**
     * Runs on a background thread.
     */
    public abstract R loadInBackground(K key, P param, E extra);

    /**
     * Runs on the main thread, for one row that asked for key.
     */
    public abstract void onLoaded(K key, P param, E extra, V target, R result);
}

/*
 * Supplies Fresco memory cache parameters sized from the app's memory class, building a new
 * MemoryCacheParams on every get call.
 */
package com.ss.android.essay.base.download;

import android.app.ActivityManager;
import android.os.Build;

import com.facebook.imagepipeline.cache.MemoryCacheParams;

public class MemoryCacheParamsSupplier implements com.facebook.common.internal.Supplier {

    private ActivityManager activityManager;

    public MemoryCacheParamsSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    /**
     * Compute cache size.
     */
    private int computeCacheSize() {
        // getMemoryClass is in megabytes, so it is scaled to bytes.
        int maxMemory = Math.min(
                activityManager.getMemoryClass() * 1048576,
                Integer.MAX_VALUE);

        if (maxMemory < 32 * 1048576) {
            return 4 * 1048576;
        } else if (maxMemory < 64 * 1048576) {
            return 6 * 1048576;
        } else {
            // A class below 32 MB gets 4 MB, one below 64 MB gets 6 MB, and larger ones get a
            // quarter; 128 MB gives 32 MB.
            return maxMemory / 4;
        }
    }

    @Override
    public Object get() {
        return createParams();
    }

    public MemoryCacheParams createParams() {
        final int MAX_IMAGE_CAPACITY = Integer.MAX_VALUE;
        final int cacheSize = computeCacheSize();

        // From Lollipop on, fewer entries (128) and a smaller eviction queue (cacheSize / 12) are
        // allowed than before (256 and cacheSize / 8).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new MemoryCacheParams(cacheSize, 128, cacheSize / 12,
                    Integer.MAX_VALUE, MAX_IMAGE_CAPACITY);
        } else {
            return new MemoryCacheParams(cacheSize, 256, cacheSize / 8, Integer.MAX_VALUE, MAX_IMAGE_CAPACITY);
        }
    }
}

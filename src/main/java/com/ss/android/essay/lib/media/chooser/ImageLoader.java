/*
 * Loads bitmaps for chooser grid cells away from the main thread and caches them. display either
 * serves a hit from memoryCache or queues the model, disk key, video flag and view on asyncLoader.
 * decodeBitmap produces the bitmap, and notifyLoaded hands it to every view still tagged with the
 * same key. The alive flag, cleared by onDestroy and set again by onResume, gates both display and
 * delivery.
 */
package com.ss.android.essay.lib.media.chooser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.ss.android.common.load.AsyncLoader;
import com.ss.android.common.load.MemoryCache;
import com.ss.android.common.util.ImageCache;

import java.util.Collection;

/**
 * Loads local pictures, and frames of local videos, into image views in the background. Bitmaps
 * are decoded down to about maxWidth x maxHeight and kept in a memory cache under their disk key.
 * The owner calls onResume, onStop and onDestroy with its own life cycle.
 */
public class ImageLoader {
    /**
     * May be null; it is only used by onDestroy, which clears it.
     */
    private final ImageCache imageCache;
    private final int maxWidth;
    private final int maxHeight;
    private final MemoryCache<String, Bitmap> memoryCache;
    private final AsyncLoader<String, String, Boolean, ImageView, Bitmap> asyncLoader;
    /**
     * Read by display and notifyLoaded. It is false after onDestroy until onResume.
     */
    private boolean alive = true;

    /**
     * cacheSize goes to the memory cache, maxTasks and threadCount to the background loader.
     */
    public ImageLoader(Context context, ImageCache imageCache, int cacheSize, int maxTasks, int threadCount,
            int maxWidth, int maxHeight) {
        this.imageCache = imageCache;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.memoryCache = new MemoryCache<String, Bitmap>(cacheSize);
        this.asyncLoader = new AsyncLoader<String, String, Boolean, ImageView, Bitmap>(maxTasks, threadCount,
                new ThumbnailLoaderCallback(this));
    }

    /**
     * Shows the cached bitmap at once, or clears the view and loads model in the background. The
     * view is tagged with diskKey, so a view rebound meanwhile does not get the old result.
     */
    public void display(ImageView view, String model, String diskKey, boolean isVideo) {
        if (!alive || view == null) {
            return;
        }
        // The tag is set before the cache check, so any older load for this view no longer matches
        // in notifyLoaded.
        view.setTag(diskKey);
        // A null diskKey never hits the cache. Such a view also never receives a loaded bitmap,
        // because notifyLoaded needs a matching non-null tag.
        Bitmap cached = diskKey == null ? null : memoryCache.get(diskKey);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        // Clearing keeps a recycled cell from showing the previous item's picture while the load
        // runs.
        view.setImageDrawable(null);
        if (model != null) {
            asyncLoader.loadData(model, diskKey, Boolean.valueOf(isVideo), view);
        }
    }

    /**
     * Runs on a loader thread. Null when the file cannot be decoded.
     */
    Bitmap decodeBitmap(String model, String diskKey, Boolean isVideo) {
        if (isVideo) {
            // Video frames come at MINI_KIND thumbnail size; maxWidth and maxHeight are not
            // applied to them.
            return ThumbnailUtils.createVideoThumbnail(model, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds pass: reads the picture's size without allocating pixels.
        BitmapFactory.decodeFile(model, options);
        int sampleSize = 1;
        // Halves while the result still covers the target size, e.g. 4000x3000 into 1080x1080
        // gives 2 (2000x1500).
        while (options.outWidth / (sampleSize * 2) >= maxWidth
                && options.outHeight / (sampleSize * 2) >= maxHeight) {
            // Only powers of two are used, and both sides must stay at or above the target. A
            // 4000x1000 picture into 1080x1080 stays at 1, because 1000 / 2 is below 1080.
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(model, options);
    }

    /**
     * Runs on the main thread. Only views still tagged with diskKey get the bitmap, and it is
     * cached only when some view took it.
     */
    void notifyLoaded(String model, String diskKey, Collection<ImageView> views, Bitmap bitmap) {
        if (!alive || views == null || bitmap == null) {
            return;
        }
        boolean delivered = false;
        for (ImageView view : views) {
            // getTag is compared with equals, so a view rebound to another key since display was
            // called is skipped.
            if (diskKey != null && diskKey.equals(view.getTag())) {
                view.setImageBitmap(bitmap);
                delivered = true;
            }
        }
        if (delivered) {
            // Only bitmaps that some view took are cached, so results for views that have all
            // moved on do not fill memory.
            memoryCache.put(diskKey, bitmap);
        }
    }

    public void onResume() {
        alive = true;
        // Resumes loads paused by onStop, and re-enables display and delivery after onDestroy.
        asyncLoader.resume();
    }

    public void onStop() {
        // Pauses loading but leaves alive set, so cache hits still show while stopped.
        asyncLoader.pause();
    }

    /**
     * Loads stop and the caches are emptied; display does nothing until onResume.
     */
    public void onDestroy() {
        alive = false;
        asyncLoader.stop();
        memoryCache.clear();
        if (imageCache != null) {
            imageCache.clear();
        }
    }
}

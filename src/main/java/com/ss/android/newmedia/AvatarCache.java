/*
 * Maps cache keys to file paths under an external and an internal root, decodes cached images with
 * downsampling, and trims the cache by size. A key's file sits in a subdirectory named by its
 * first two characters under either root, and lookups try the external path before the internal
 * one. Trimming walks both roots recursively, leaves out the names from getKeepFileNames, orders
 * the rest with SizeComparator and deletes until the target is reached. startCacheClear runs this
 * on DelayedCacheClearThread, guarded by the static clearingCache flag. prepare creates only the
 * two roots, not the per-key subdirectories.
 */
package com.ss.android.newmedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Environment;

import com.ss.android.common.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The disk image cache. An image is stored under its cache key as "key.dat", in a directory on
 * external storage, or in the app's internal cache when external storage cannot be written.
 * Subclasses may name files to keep when the cache is trimmed.
 */
public class AvatarCache {
    private static final String TAG = "BaseImageManager";

    // set while a trim runs, so only one runs at a time
    static volatile boolean clearingCache = false;
    public static String channel;

    protected final Context context;
    protected final String packageName;
    // external cache root, ending with "/"
    protected final String cacheDir;
    private final String internalDir;
    // a trim starts above cacheLimit bytes and deletes down to cacheTrimTarget
    int cacheLimit = 100 * 1024 * 1024;
    int cacheTrimTarget = 60 * 1024 * 1024;

    /**
     * The size is read once when the item is built, so the totals use that snapshot even if the
     * file changes afterwards.
     */
    static class CacheItem {
        final File file;
        final long size;

        CacheItem(File file) {
            this.file = file;
            this.size = file.length();
        }
    }

    public AvatarCache(Context context) {
        this.context = context.getApplicationContext();
        packageName = this.context.getPackageName();
        // Resolves to the external storage path followed by "/Android/data/<package>/cache/".
        cacheDir = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + packageName + "/cache/";
        // The fallback root inside the app's own cache directory.
        internalDir = this.context.getCacheDir().getPath() + "/image/";
    }

    public static boolean canWrite() {
        // True only for the fully mounted state; a read-only or absent card gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Creates the cache directories.
     */
    public void prepare() {
        new File(getImageDir()).mkdirs();
        new File(internalDir).mkdirs();
    }

    public String getImageDir() {
        return cacheDir + "image/";
    }

    // keys are spread over subdirectories by their first two characters
    private static String subDir(String key) {
        // Example: key "ab12" gives "ab/". A null key or one shorter than two characters gives "",
        // so its file sits directly in the root.
        return key != null && key.length() >= 2 ? key.substring(0, 2) + "/" : "";
    }

    public String getImageDir(String key) {
        return getImageDir() + subDir(key);
    }

    public String getInternalImageDir(String key) {
        return internalDir + subDir(key);
    }

    public String getImageName(String key) {
        return key + ".dat";
    }

    public String getImagePath(String key) {
        // Example: key "ab12" gives cacheDir + "image/ab/ab12.dat".
        return key == null ? null : getImageDir(key) + getImageName(key);
    }

    public String getInternalImagePath(String key) {
        return key == null ? null : getInternalImageDir(key) + getImageName(key);
    }

    public boolean isCached(String key) {
        // A file in either root counts as cached.
        return key != null && (new File(getImagePath(key)).isFile() || new File(getInternalImagePath(key)).isFile());
    }

    /**
     * Decodes the cached image, scaled down by a power of two to fit maxWidth x maxHeight. Null
     * when it is not cached.
     */
    public Bitmap getBitmap(String key, int maxWidth, int maxHeight) {
        if (key == null) {
            return null;
        }
        String path = getImagePath(key);
        if (!new File(path).isFile()) {
            path = getInternalImagePath(key);
            if (!new File(path).isFile()) {
                return null;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds-only pass allocates no pixels and only fills outWidth and outHeight.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while half the current scaled size still reaches the limit. Example:
        // 1000x800 with a 200x200 limit goes 1, 2, 4 and stops at 4, because 1000/8 = 125 and
        // 800/8 = 100 are both below 200, giving 250x200. A limit of 0 or less leaves that side
        // unbounded.
        while ((maxWidth > 0 && options.outWidth / (sample * 2) >= maxWidth)
                || (maxHeight > 0 && options.outHeight / (sample * 2) >= maxHeight)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // BitmapFactory returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Total size in bytes of the cached images.
     */
    public long calculateCacheSize() {
        long size = 0;
        // Passing no keep set counts every file, kept ones included.
        for (CacheItem item : listItems(null)) {
            size += item.size;
        }
        return size;
    }

    /**
     * File names (like "key.dat") that trimming must not delete.
     */
    protected Set<String> getKeepFileNames() {
        return new HashSet<String>();
    }

    /**
     * Starts a trim in the background unless one is running.
     */
    public void startCacheClear() {
        if (clearingCache) {
            return;
        }
        clearingCache = true;
        new DelayedCacheClearThread(this, "ClearImageCache").start();
    }

    /**
     * Deletes every cached image except the kept ones.
     */
    public void clearCache() {
        // With both bounds at 0, any nonzero total triggers a trim that runs until the total
        // reaches 0 or every deletable file has been tried.
        clearCache(0, 0);
    }

    /**
     * When the images take more than sizeLimit bytes, deletes the largest first until they take at
     * most trimTarget.
     */
    protected void clearCache(int sizeLimit, int trimTarget) {
        // Kept files are left out of the total as well, so both bounds apply only to files that
        // may be deleted.
        List<CacheItem> items = listItems(getKeepFileNames());
        long total = 0;
        for (CacheItem item : items) {
            total += item.size;
        }
        // A total exactly equal to the limit is not trimmed.
        if (total <= sizeLimit) {
            return;
        }
        Collections.sort(items, new SizeComparator(this));
        for (CacheItem item : items) {
            if (total <= trimTarget) {
                break;
            }
            // A failed delete leaves the total unchanged, so the loop moves on to the next file.
            if (item.file.delete()) {
                total -= item.size;
            }
        }
        Logger.d(TAG, "cache trimmed to " + total);
    }

    private List<CacheItem> listItems(Set<String> keep) {
        List<CacheItem> items = new ArrayList<CacheItem>();
        collect(new File(getImageDir()), keep, items);
        collect(new File(internalDir), keep, items);
        return items;
    }

    private static void collect(File dir, Set<String> keep, List<CacheItem> items) {
        File[] files = dir.listFiles();
        // listFiles returns null for a missing directory or a read error, and that directory is
        // then skipped.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, keep, items);
            } else if (keep == null || !keep.contains(file.getName())) {
                items.add(new CacheItem(file));
            }
        }
    }

    /**
     * A copy of the bitmap with corners rounded by radius pixels.
     */
    public static Bitmap roundCorners(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        // Draws into a new ARGB_8888 bitmap of the same size and leaves the input bitmap
        // untouched.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius,
                paint);
        return output;
    }

    /**
     * The largest centred circle of the bitmap, the rest transparent.
     */
    public static Bitmap roundBitmap(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // Shifts the shader so that the centred square lands at the origin. Example: for 300x200,
        // size is 200 and the offset is (-50, 0).
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}

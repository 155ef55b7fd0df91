/*
 * Each decoder reads only the file's dimensions through readBounds, derives a power-of-two sample
 * size from them and decodes once through decode, so a bad path, an unreadable file and an
 * out-of-memory decode all end as null. The scaling methods work on bitmaps already in memory and
 * return their input unchanged when no scaling is needed. saveBytes leaves directory creation and
 * stream closing to FileUtils.
 */
package com.ss.android.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Decoding image files at a reduced size, scaling bitmaps and saving bytes. Decoders return null
 * when the file cannot be decoded.
 */
public class BitmapUtils {

    /**
     * Decodes the file subsampled by the largest power of two that keeps it at least
     * maxWidth x maxHeight; a bound of 0 or less does not limit.
     */
    public static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight) {
        return decodeBitmap(path, maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight, Bitmap.Config config) {
        BitmapFactory.Options bounds = readBounds(path);
        if (bounds == null) {
            return null;
        }
        int sample = 1;
        // The sample doubles while one more halving would keep every bounded side at or above its
        // limit, and the third test stops the loop when neither side is bounded. E.g. 4000x3000
        // with maxWidth 1000 and maxHeight 0: 2000 and 1000 pass, 500 fails, so sample is 4 and
        // the decode is about 1000x750.
        while ((maxWidth <= 0 || bounds.outWidth / (sample * 2) >= maxWidth)
                && (maxHeight <= 0 || bounds.outHeight / (sample * 2) >= maxHeight)
                && (maxWidth > 0 || maxHeight > 0)) {
            sample *= 2;
        }
        return decode(path, sample, config);
    }

    /**
     * Decodes the file scaled to the given width, keeping its proportions.
     */
    public static Bitmap decodeForWidth(String path, int width) {
        Bitmap bitmap = decodeBitmap(path, width, 0);
        // A file narrower than width was decoded at full size and is enlarged below.
        if (bitmap == null || width <= 0 || bitmap.getWidth() == width) {
            return bitmap;
        }
        // Height follows the width ratio and is at least 1, e.g. a 1000x750 decode at width 600
        // gives 450.
        int height = Math.max(1, Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth())));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Decodes the file with its longer side at most maxSide, subsampling by powers of two; 0 or
     * less decodes it whole.
     */
    public static Bitmap loadBitmap(String path, int maxSide) {
        BitmapFactory.Options bounds = readBounds(path);
        if (bounds == null) {
            return null;
        }
        int sample = 1;
        if (maxSide > 0) {
            // E.g. 5000x2000 with maxSide 1200: 5000, 2500 and 1250 are too long and 625 fits, so
            // sample is 8.
            while (Math.max(bounds.outWidth, bounds.outHeight) / sample > maxSide) {
                sample *= 2;
            }
        }
        return decode(path, sample, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A bitmap taking more than maxBytes of memory (an upload size limit) scaled down until it
     * fits, keeping its proportions; a small enough one is returned itself.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, long maxBytes) {
        if (maxBytes <= 0) {
            return bitmap;
        }
        // Clamping before the cast keeps a huge limit from wrapping to a negative int.
        return limitBitmapSize(bitmap, (int) Math.min(maxBytes, Integer.MAX_VALUE));
    }

    /**
     * A bitmap taking more than maxBytes of memory scaled down until it fits, keeping its
     * proportions; a small enough one is returned itself.
     */
    public static Bitmap limitBitmapSize(Bitmap bitmap, int maxBytes) {
        if (bitmap == null || bitmap.getByteCount() <= maxBytes) {
            return bitmap;
        }
        // Memory grows with width times height, so each side shrinks by the square root of the
        // ratio: 2000x1000 in ARGB_8888 is 8,000,000 bytes, and a 2,000,000 limit gives factor 0.5
        // and 1000x500.
        double factor = Math.sqrt(maxBytes / (double) bitmap.getByteCount());
        int width = Math.max(1, (int) (bitmap.getWidth() * factor));
        int height = Math.max(1, (int) (bitmap.getHeight() * factor));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Writes the bytes to dir/name, creating dir when needed.
     */
    public static boolean saveBytes(byte[] data, String dir, String name) {
        OutputStream out = null;
        try {
            out = FileUtils.openForWrite(dir, name);
            out.write(data);
            return true;
        } catch (IOException e) {
            Logger.w("BitmapUtils", "save failed: " + e);
            return false;
        } finally {
            FileUtils.close(out);
        }
    }

    private static BitmapFactory.Options readBounds(String path) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // With inJustDecodeBounds only the header is read and no pixels are allocated; a file that
        // cannot be decoded yields no positive size and so gives null.
        return options.outWidth > 0 && options.outHeight > 0 ? options : null;
    }

    private static Bitmap decode(String path, int sample, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inPreferredConfig = config;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            Logger.w("BitmapUtils", "out of memory decoding " + path);
            return null;
        }
    }
}

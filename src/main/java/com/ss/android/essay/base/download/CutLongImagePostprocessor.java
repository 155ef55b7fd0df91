/*
 * Postprocessor that keeps only the top rows of a decoded bitmap, producing a new bitmap that is
 * cutHeight pixels tall and as wide as the source. The cache key joins the prefix and the height,
 * so prefix k with height 600 gives k_600.
 */
package com.ss.android.essay.base.download;

import android.graphics.Bitmap;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.Postprocessor;

class CutLongImagePostprocessor implements Postprocessor {

    private final int    cutHeight;
    private final String keyPrefix;

    public CutLongImagePostprocessor(int cutHeight, String keyPrefix) {
        this.cutHeight = cutHeight;
        this.keyPrefix = keyPrefix;
    }

    /**
     * Copy top part of source bitmap to destination bitmap.
     */
    private void copyTopRows(Bitmap dest, Bitmap src) {
        if (dest != null && src != null) {
            final int width = src.getWidth();
            // Only rows that exist in the source are copied, so a source shorter than cutHeight
            // leaves the lower rows of dest as the factory created them.
            final int maxRow = Math.min(cutHeight, src.getHeight());

            for (int y = 0; y < maxRow; y++) {
                for (int x = 0; x < width; x++) {
                    int color = src.getPixel(x, y);
                    dest.setPixel(x, y, color);
                }
            }
        }
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap src, PlatformBitmapFactory factory) {
        final CloseableReference<Bitmap> dest = factory.createBitmap(src.getWidth(), cutHeight);
        try {
            copyTopRows(dest.get(), src);
            // The caller gets its own clone while finally closes the local reference, so the
            // bitmap lives only through the returned one and is released if copying throws.
            return CloseableReference.cloneOrNull(dest);
        } finally {
            CloseableReference.closeSafely(dest);
        }
    }

    @Override
    public String getName() {
        return "cut_long_image_processor";
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        return new SimpleCacheKey(keyPrefix + "_" + cutHeight);
    }
}

/*
 * Fresco postprocessor that shrinks a decoded bitmap to a tenth of its width and height, may
 * center-crop it to a target ratio, and blurs it into a bitmap from the pipeline factory. The
 * blurred bitmap is then passed to the optional callback. All work happens in process; the
 * constructors only store parameters, and only the four-argument one sets a crop scale or
 * callback.
 */
package com.ss.android.essay.base.download;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.Postprocessor;
import com.ss.android.essay.lib.blur.BitmapBlur;

public final class BlurPostprocessor implements Postprocessor {

    /**
     * Target width-to-height ratio for the crop; zero, as left by the two-argument constructor,
     * skips cropping.
     */
    private float scale;
    private Context context;
    private int aspectRatio;

    private BlurCallback callback;

    /**
     * Construct from context and target aspect ratio.
     */
    public BlurPostprocessor(Context context, int aspectRatio) {
        this.context = context;
        this.aspectRatio = aspectRatio;
    }

    /**
     * Construct from context and target aspect ratio, scale and callback.
     */
    public BlurPostprocessor(Context context, int aspectRatio, float scale, BlurCallback callback) {
        this.scale = scale;
        this.aspectRatio = aspectRatio;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap src, PlatformBitmapFactory factory) {
        int width = src.getWidth();
        int height = src.getHeight();

        int scaledWidth = Math.round(width * 0.1f);
        int scaledHeight = Math.round(height * 0.1f);

        Bitmap scale = Bitmap.createScaledBitmap(src, scaledWidth, scaledHeight, false);
        Bitmap preScale = scale;

        if (this.scale != 0) {
            float src_scale = (float) scaledWidth / (float) scaledHeight;
            // Cropping happens only when the downscaled ratio differs from aspectRatio by more
            // than 0.2. A 1000x500 source becomes 100x50 (ratio 2); with aspectRatio 1 and scale
            // 1, the height 100 exceeds 50, so a 50x50 crop starting at x 25 is taken.
            if (Math.abs(src_scale - aspectRatio) > 0.2f) {
                int h = (int) (scaledWidth / this.scale);
                int w = scaledWidth;
                if (h > scaledHeight) {
                    h = scaledHeight;
                    w = (int) (scaledHeight * this.scale);
                }

                // Subtraction binds before the shift, so each offset is half of the leftover
                // margin.
                scale = Bitmap.createBitmap(scale, scaledWidth - w >> 1,
                        scaledHeight - h >> 1, w, h);
                // createBitmap can return its input when nothing is cut, so the uncropped bitmap
                // is recycled only if a new one was made.
                if (scale != preScale) {
                    preScale.recycle();
                }

                scaledWidth = w;
                scaledHeight = h;
            }
        }

        CloseableReference<Bitmap> blur = factory.createBitmap(scaledWidth, scaledHeight);
        Bitmap dest = blur.get();
        BitmapBlur.blur(context, scale, dest, aspectRatio);
        scale.recycle();
        if (callback != null) {
            callback.onResult(dest);
        }

        return blur;
    }

    @Override
    public String getName() {
        return "blurProcessor";
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        // The key is a fixed string, the same for every instance whatever its ratio or scale.
        return new SimpleCacheKey("channel_blur_bitmap_processor");
    }

    public interface BlurCallback {

        public void onResult(Object blur);
    }
}

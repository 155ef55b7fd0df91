/*
 * Fresco postprocessor that turns a chat image into a bubble. It draws the nine-patch placeholder
 * to the holder's view size, then draws the bitmap scaled to the holder's scaled size through the
 * holder's SRC_ATOP paint, so image pixels land only where the bubble is opaque. The holder's
 * sizes must be set by updateSize before the request runs.
 */
package com.ss.android.essay.base.pm.adapter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.NinePatchDrawable;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.Postprocessor;

class BubblePostprocessor implements Postprocessor {
    final PmImageViewHolder holder;

    BubblePostprocessor(PmImageViewHolder pmImageViewHolder) {
        this.holder = pmImageViewHolder;
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap bitmap, PlatformBitmapFactory bitmapFactory) {
        Matrix matrix = new Matrix();
        // A scale is added only when the decoded bitmap differs from the target size; for example,
        // a 200x100 bitmap with a 400x200 target gets a 2.0 scale on both axes.
        if (!(bitmap.getWidth() == this.holder.scaledWidth && bitmap.getHeight() == this.holder.scaledHeight)) {
            matrix.postScale((((float) this.holder.scaledWidth) * 1.0f) / ((float) bitmap.getWidth()), (((float) this.holder.scaledHeight) * 1.0f) / ((float) bitmap.getHeight()));
        }
        // The output bitmap is view-sized; when computeScale clamped the view, the scaled image is
        // larger than this and the excess is cropped.
        CloseableReference<Bitmap> bitmapRef = bitmapFactory.createBitmap(this.holder.imageWidth, this.holder.imageHeight);
        Bitmap target = bitmapRef.get();
        // The bitmap needs alpha so the areas outside the bubble stay transparent.
        target.setHasAlpha(true);
        Canvas canvas = new Canvas(target);
        NinePatchDrawable ninePatchDrawable = (NinePatchDrawable) this.holder.itemView.getResources().getDrawable(this.holder.getPlaceholderRes());
        if (ninePatchDrawable != null) {
            ninePatchDrawable.setBounds(0, 0, this.holder.imageWidth, this.holder.imageHeight);
            ninePatchDrawable.draw(canvas);
        }
        // With SRC_ATOP the image is drawn only over pixels the bubble has already covered, which
        // clips it to the bubble shape.
        canvas.drawBitmap(bitmap, matrix, this.holder.maskPaint);
        return bitmapRef;
    }

    @Override
    public String getName() {
        return "bubble";
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        // The cache key is the message id, so each message caches its own processed bubble.
        return new SimpleCacheKey(String.valueOf(this.holder.message.messageId));
    }
}

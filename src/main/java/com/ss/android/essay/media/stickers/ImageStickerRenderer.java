package com.ss.android.essay.media.stickers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Draws an image sticker's bitmap into its bounds, turned about their centre.
 */
public class ImageStickerRenderer extends StickerItem {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF target = new RectF();

    public ImageStickerRenderer(ImageStickerEditInfo editInfo) {
        super(editInfo);
    }

    /**
     * Sticker coordinates are offset, then multiplied by scale.
     */
    @Override
    public void draw2(Canvas canvas, float scale, float offsetx, float offsety) {
        Bitmap bitmap = editInfo.getStickerInfo().bitmap;
        if (bitmap == null || bounds == null) {
            return;
        }
        target.set((bounds.left + offsetx) * scale, (bounds.top + offsety) * scale,
                (bounds.right + offsetx) * scale, (bounds.bottom + offsety) * scale);
        canvas.save();
        canvas.rotate(getAngle(), target.centerX(), target.centerY());
        canvas.drawBitmap(bitmap, null, target, paint);
        canvas.restore();
    }
}

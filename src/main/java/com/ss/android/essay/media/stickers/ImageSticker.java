package com.ss.android.essay.media.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.ss.android.essay.media.R;

/**
 * On-screen picture sticker. Its size is the bitmap's at scale 1; set the sticker info, which
 * carries the bitmap, before the view is drawn.
 */
public class ImageSticker extends AbsSticker {
    private Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF target = new RectF();

    public ImageSticker(Context context) {
        this(context, null, 0);
    }

    public ImageSticker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        stickersType = AbsSticker.StickersType.IMAGE;
        setMaxScaleRate(10000.0F);
        setMinScaleRate(0.5F);
        setCornerListener(AbsSticker.Corner.RIGHT_BOTTOM, new CornerTouchListener(this));
        setCornerSize(resources.getDimensionPixelSize(R.dimen.media_stickers_corner_size));
    }

    @Override
    public void setStickerInfo(StickerInfo stickerInfo) {
        super.setStickerInfo(stickerInfo);
        bitmap = stickerInfo.bitmap;
    }

    @Override
    protected void onDrawSticker(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, getMiddleRect(), paint);
        }
    }

    /**
     * Unrotated; the offset is in sticker coordinates and scale applies to position and size.
     */
    @Override
    public void drawContent(Canvas canvas, float scale, float offsetx, float offsety) {
        if (bitmap != null) {
            RectF middle = getMiddleRect();
            target.set((middle.left + offsetx) * scale, (middle.top + offsety) * scale,
                    (middle.right + offsetx) * scale, (middle.bottom + offsety) * scale);
            canvas.drawBitmap(bitmap, null, target, paint);
        }
    }

    @Override
    protected float getMiddleRectInitHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    @Override
    protected float getMiddleRectInitWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }
}

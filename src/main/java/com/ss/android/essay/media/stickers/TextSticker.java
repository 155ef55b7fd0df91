package com.ss.android.essay.media.stickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.ss.android.essay.media.R;

/**
 * On-screen plain text sticker, without a bubble. Lines wrap at three quarters of the screen
 * width; the sticker's size at scale 1 is that of the laid-out text.
 */
public class TextSticker extends AbsSticker {
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text;
    private StaticLayout layout;

    public TextSticker(Context context) {
        this(context, null, 0);
    }

    public TextSticker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        stickersType = AbsSticker.StickersType.TEXT;
        setMaxScaleRate(10000.0F);
        setMinScaleRate(0.5F);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24,
                resources.getDisplayMetrics()));
        setCornerListener(AbsSticker.Corner.RIGHT_BOTTOM, new CornerTouchListener(this));
        setCornerSize(resources.getDimensionPixelSize(R.dimen.media_stickers_corner_size));
        buildLayout();
    }

    private void buildLayout() {
        String content = text == null ? "" : text;
        int maxWidth = resources.getDisplayMetrics().widthPixels * 3 / 4;
        int width = (int) Math.ceil(Layout.getDesiredWidth(content, textPaint));
        width = Math.max(1, Math.min(width, maxWidth));
        layout = new StaticLayout(content, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
    }

    public String getText() {
        return text;
    }

    /**
     * Sets new text and lays it out again. With recenter the sticker goes back to the middle at
     * scale 1; otherwise it keeps its centre, scale and rotation.
     */
    public void updateText(String text, boolean recenter) {
        this.text = text;
        if (stickerInfo != null) {
            stickerInfo.text = text;
        }
        buildLayout();
        if (recenter) {
            setIsInitOnDraw(true);
        } else {
            updateTopLeftFromCenter();
        }
    }

    /**
     * Takes the text and its colour from the info.
     */
    @Override
    public void setStickerInfo(StickerInfo stickerInfo) {
        super.setStickerInfo(stickerInfo);
        text = stickerInfo.text;
        textPaint.setColor(stickerInfo.textStyle.color);
        buildLayout();
    }

    @Override
    protected void onDrawSticker(Canvas canvas) {
        RectF middle = getMiddleRect();
        float scale = getTotalScaleRate();
        canvas.save();
        canvas.translate(middle.left, middle.top);
        canvas.scale(scale, scale);
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * Unrotated; the offset is in sticker coordinates and scale applies to position and size.
     */
    @Override
    public void drawContent(Canvas canvas, float scale, float offsetx, float offsety) {
        RectF middle = getMiddleRect();
        float sizeRate = getTotalScaleRate() * scale;
        canvas.save();
        canvas.translate((middle.left + offsetx) * scale, (middle.top + offsety) * scale);
        canvas.scale(sizeRate, sizeRate);
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * Also hands the text size and wrap width to the TextStickerRenderer.
     */
    @Override
    public void syncEditInfo() {
        super.syncEditInfo();
        StickerItem item = getEditInfo().getStickerItem();
        if (item instanceof TextStickerRenderer) {
            ((TextStickerRenderer) item).setTextLayout(textPaint.getTextSize(), layout.getWidth());
        }
    }

    @Override
    protected float getMiddleRectInitHeight() {
        return layout.getHeight();
    }

    @Override
    protected float getMiddleRectInitWidth() {
        return layout.getWidth();
    }
}

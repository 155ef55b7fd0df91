/*
 * Draws a text sticker onto a canvas with a center-aligned StaticLayout at its scale-1 size and
 * wrap width. It then places the text by rotating about the sticker's center, moving to its
 * top-left and scaling. setTextLayout must run first: until it gives a positive width, draw2 draws
 * nothing.
 */
package com.ss.android.essay.media.stickers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Draws a plain text sticker from its edit info, laid out as the TextSticker view laid it out.
 */
public class TextStickerRenderer extends StickerItem {
    /**
     * Reused across draws; size and colour are set again on every call.
     */
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private float textSize;
    private int layoutWidth;

    public TextStickerRenderer(TextStickerEditInfo editInfo) {
        super(editInfo);
    }

    /**
     * Size and wrap width at scale 1, as set by the view when it syncs.
     */
    public void setTextLayout(float textSize, int layoutWidth) {
        this.textSize = textSize;
        this.layoutWidth = layoutWidth;
    }

    @Override
    public void draw2(Canvas canvas, float scale, float offsetx, float offsety) {
        String text = editInfo.getStickerInfo().text;
        // layoutWidth stays 0 until setTextLayout is called, so a sticker that was never synced is
        // skipped.
        if (text == null || bounds == null || layoutWidth <= 0) {
            return;
        }
        textPaint.setTextSize(textSize);
        textPaint.setColor(editInfo.getStickerInfo().textStyle.color);
        StaticLayout layout = new StaticLayout(text, textPaint, layoutWidth, Layout.Alignment.ALIGN_CENTER,
                1.0f, 0.0f, false);
        // Offsets are added before scaling: bounds.left 100, offsetx -20 and scale 0.5 give 40.
        float left = (bounds.left + offsetx) * scale;
        float top = (bounds.top + offsety) * scale;
        float sizeRate = getScale() * scale;
        canvas.save();
        canvas.rotate(getAngle(), (bounds.centerX() + offsetx) * scale, (bounds.centerY() + offsety) * scale);
        canvas.translate(left, top);
        canvas.scale(sizeRate, sizeRate);
        layout.draw(canvas);
        canvas.restore();
    }
}

/*
 * Keeps a text and a TextPaint; every setter changes the paint or the text and calls
 * invalidateSelf so the host redraws. The intrinsic size comes from measuring the current text
 * with the paint, and draw places the baseline below bounds.top by the font's ascent.
 */
package com.ss.android.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Draws one line of text, sized to the text, at the top left of its bounds.
 */
public class TextDrawable extends Drawable {

    private final Context context;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Never null: setText swaps null for an empty string, so length() and measuring always work.
     */
    private CharSequence text = "";

    public TextDrawable(Context context) {
        this.context = context;
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    }

    public void setText(CharSequence text) {
        this.text = text != null ? text : "";
        invalidateSelf();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    /**
     * Size in the given TypedValue unit.
     */
    public void setTextSize(int unit, float size) {
        // applyDimension turns the unit into pixels: 15 sp at a scaled density of 3 gives 45 px.
        paint.setTextSize(TypedValue.applyDimension(unit, size, context.getResources().getDisplayMetrics()));
        invalidateSelf();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        // Rounded up, so the reported width is not narrower than the measured text.
        return (int) Math.ceil(paint.measureText(text, 0, text.length()));
    }

    @Override
    public int getIntrinsicHeight() {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // ascent is negative, so an ascent of -40 and a descent of 10 give 50.
        return fm.descent - fm.ascent;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // A baseline at top minus ascent puts the top of the glyphs at bounds.top; the right and
        // bottom bounds are not used.
        canvas.drawText(text, 0, text.length(), bounds.left, bounds.top - paint.getFontMetricsInt().ascent, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

/*
 * Draws a horizontal progress bar: a background rectangle covering the view, then a rectangle in
 * the progress color from the left edge, whose width is progress out of 10000. The size comes from
 * onLayout, the colors from setColors, and setProgress clamps the value and redraws.
 */
package com.ss.android.essay.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GifClipView extends View {

    private int width;
    private int height;
    private int progress; // 0~10000 
    private int backgroundColor;
    private int progressColor;
    private Paint paint;
    
    public GifClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Does not invalidate, so new colors show on the next draw; both colors are 0 until this is
     * called.
     */
    public void setColors(int progressColor, int backgroundColor) {
        this.progressColor = progressColor;
        this.backgroundColor = backgroundColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas != null) {
            paint.setColor(backgroundColor);
            canvas.drawRect(0f, 0f, width, height, paint);

            paint.setColor(progressColor);
            // Example: a width of 300 and a progress of 2500 give 300 * 2500 / 10000 = 75 px. The
            // 1.0f makes the arithmetic floating point before the division.
            float progressWidth = 1.0f * width * progress / 10000;
            canvas.drawRect(0f, 0f, progressWidth, height, paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = right - left;
        height = bottom - top;
    }
    
    public void setProgress(int progress) {
        this.progress = progress;
        // Clamps to 0..10000, so -5 becomes 0 and 12000 becomes 10000.
        this.progress = Math.max(Math.min(10000, progress), 0);
        invalidate();
    }
}

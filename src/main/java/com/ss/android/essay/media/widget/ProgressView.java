/*
 * Paints a bar from the left edge whose width is a percentage of the measured width, and
 * optionally a 4-pixel marker at 40% of the width, both with one paint.
 */
package com.ss.android.essay.media.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ss.android.essay.media.R;

public class ProgressView extends View {

    public int progressWidth;
    private final Paint paint = new Paint();

    private boolean showIndicator = false;
    private float indicatorX;
    private int indicatorHeight;

    public ProgressView(Context context) {
        super(context);
        initPaint();
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint.setStyle(Paint.Style.FILL);
        int color = getResources().getColor(R.color.video_record_progress_color);
        paint.setColor(color);
    }

    public boolean isPastIndicator() {
        // indicatorX is set only in onMeasure while the indicator is shown; otherwise it stays 0
        // and any positive progress counts as past it.
        return progressWidth > indicatorX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showIndicator) {
            canvas.drawRect(indicatorX, 0, indicatorX + 4, indicatorHeight, paint);
        }
        if (progressWidth > 0) {
            canvas.drawRect(0, 0, progressWidth, getMeasuredHeight(), paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (showIndicator) {
            indicatorX = getMeasuredWidth() * 0.4f;
            indicatorHeight = getMeasuredHeight();
        }
    }

    public void setProgress(int progress) {
        // Uses the measured width, so before the first measure the bar is 0 wide; multiplying
        // before dividing keeps precision, e.g. width 720 at 33% gives 237.
        progressWidth = getMeasuredWidth() * progress / 100;
        invalidate();
    }

    public void setProgressColor(int color) {
        // No redraw is requested here; the marker shares this paint and changes color too.
        paint.setColor(color);
    }

    public void setShowIndicator(boolean show) {
        // The marker position is computed in onMeasure, so it appears only after the next measure
        // pass.
        showIndicator = show;
    }
}

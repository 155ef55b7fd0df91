/*
 * Draws count circles of fixed radius and gap in one row and sizes itself to fit them. The caller
 * uses setDots when the page count changes and setCurrentPosition when the page changes.
 */
package com.ss.android.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one a page, centered in the view; the dot of the current page is darker.
 */
public class DotIndicator extends View {

    private static final int COLOR_DOT = 0xFFD8D8D8;
    private static final int COLOR_CURRENT = 0xFF8C8C8C;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 3 dp and 8 dp in pixels, set once from the screen density.
     */
    private final float radius;
    private final float spacing;
    private int count;
    private int current;

    public DotIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 8 * density;
    }

    /**
     * Shows count dots with the one at position marked.
     */
    public void setDots(int count, int position) {
        this.count = count;
        this.current = position;
        // Layout is requested because the width depends on count; setCurrentPosition only redraws,
        // since the size stays the same.
        requestLayout();
        invalidate();
    }

    public void setCurrentPosition(int position) {
        current = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2 with three dots: 3 × 12 + 2 × 16 = 68 px plus padding, then fitted to the
        // parent's spec by resolveSize.
        int width = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * spacing)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count <= 0) {
            return;
        }
        float total = count * 2 * radius + (count - 1) * spacing;
        // Centers the row in the full width, ignoring padding: a width of 100 and a total of 68
        // put the centers at 22, 50 and 78.
        float x = (getWidth() - total) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // A current position outside 0 to count minus one marks no dot.
            paint.setColor(i == current ? COLOR_CURRENT : COLOR_DOT);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + spacing;
        }
    }
}

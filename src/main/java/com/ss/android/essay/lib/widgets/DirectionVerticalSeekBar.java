/*
 * Adds two arrow drawables beside the thumb of a vertical seek bar. The two position methods work
 * out each arrow's bounds from the thumb's bounds. They run when a drawable is set and again
 * whenever the view's size changes, and onDraw then paints the arrows over the bar. The downward
 * arrow is left out when progress is at zero, and the upward arrow when it is at the maximum.
 * Setting the align state only stores it and asks for a redraw.
 */
package com.ss.android.essay.lib.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.slider.VerticalSeekBar;

/**
 * 带方向箭头的竖直进度条。
 */
public class DirectionVerticalSeekBar extends VerticalSeekBar {

    public enum AlignState {
        MIDDLE,
        TOP,
        BOTTOM
    }

    private Drawable upwardDrawable;
    private Drawable downwardDrawable;
    private AlignState alignState;

    public DirectionVerticalSeekBar(Context context) {
        super(context);
    }

    public DirectionVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlignState getAlignState() {
        return alignState;
    }

    public Drawable getDownwardDrawable() {
        return downwardDrawable;
    }

    public Drawable getUpwardDrawable() {
        return upwardDrawable;
    }

    private void drawArrows(Canvas canvas) {
        // Progress as a fraction of the maximum, compared with a 1e-6 tolerance rather than exact
        // equality. For example, progress 50 of 100 gives 0.5 and both arrows are drawn, 0 hides
        // the downward arrow, and 100 hides the upward one.
        float progressScale = ((float) getProgress()) / getMax();
        if (Math.abs(progressScale) > 1e-6 && getDownwardDrawable() != null) {
            // save and restore keep this translation from shifting the second arrow or anything
            // drawn after onDraw.
            canvas.save();
            // The arrow bounds are in the thumb's coordinates, so the canvas is shifted by the
            // same padding and thumb offset used to place the thumb.
            canvas.translate(getPaddingLeft() - getThumbOffset(), getPaddingTop());
            downwardDrawable.draw(canvas);
            canvas.restore();
        }
        if (Math.abs(progressScale - 1f) > 1e-6 && getUpwardDrawable() != null) {
            canvas.save();
            canvas.translate(getPaddingLeft() - getThumbOffset(), getPaddingTop());
            upwardDrawable.draw(canvas);
            canvas.restore();
        }
    }

    private void positionDownwardDrawable() {
        Drawable thumb =  getThumb();
        if (downwardDrawable != null && thumb != null) {
            Rect thumbBounds = thumb.getBounds();
            // Below API 14 the arrow is centred across the thumb, nudged 2 px, and set 10 px past
            // the thumb's bottom less half its intrinsic width; its intrinsic height serves as its
            // width. From API 14 it sits 10 px left of the thumb, centred on its height: a 40x40
            // thumb at (0,0) and a 20x20 arrow give bounds (-30, 10, -10, 30).
            if (Build.VERSION.SDK_INT < 14) {
                downwardDrawable.setBounds((thumbBounds.left + thumbBounds.right -
                            downwardDrawable.getIntrinsicHeight())/2 + 2,
                        thumbBounds.bottom + 10 - thumb.getIntrinsicWidth()/2,
                        (thumbBounds.left + thumbBounds.right +
                                downwardDrawable.getIntrinsicHeight())/2 + 2,
                        thumbBounds.bottom + downwardDrawable.getIntrinsicWidth() + 10 -
                                thumb.getIntrinsicWidth()/2);
            } else {
                downwardDrawable.setBounds(thumbBounds.left - 10 -
                        downwardDrawable.getIntrinsicWidth(),
                        (thumbBounds.top + thumbBounds.bottom -
                                downwardDrawable.getIntrinsicHeight())/2,
                        thumbBounds.left - 10,
                        (thumbBounds.top + thumbBounds.bottom +
                                downwardDrawable.getIntrinsicHeight())/2);
            }
        }
    }

    private void positionUpwardDrawable() {
        Drawable thumb =  getThumb();
        if (upwardDrawable != null && thumb != null) {
            Rect thumbBounds = thumb.getBounds();
            if (Build.VERSION.SDK_INT < 14) {
                upwardDrawable.setBounds((thumbBounds.left + thumbBounds.right -
                                upwardDrawable.getIntrinsicHeight())/2 + 2,
                        thumbBounds.top - upwardDrawable.getIntrinsicWidth() - 10 -
                                thumb.getIntrinsicWidth()/2,
                        (thumbBounds.left + thumbBounds.right +
                                upwardDrawable.getIntrinsicHeight())/2 + 2,
                        thumbBounds.top - 10 - thumb.getIntrinsicWidth()/2);
            } else {
                // Mirror of the downward case on the right side: with the same 40x40 thumb and
                // 20x20 arrow the bounds are (50, 10, 70, 30).
                upwardDrawable.setBounds(thumbBounds.right + 10,
                        (thumbBounds.top + thumbBounds.bottom -
                                upwardDrawable.getIntrinsicHeight())/2,
                        thumbBounds.right + 10 + upwardDrawable.getIntrinsicWidth(),
                        (thumbBounds.top + thumbBounds.bottom +
                                upwardDrawable.getIntrinsicHeight())/2);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawArrows(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Arrow bounds are recomputed only here and in the setters, from the thumb's bounds at
        // that moment.
        positionDownwardDrawable();
        positionUpwardDrawable();
    }

    public void setAlignState(AlignState alignState) {
        this.alignState = alignState;
        invalidate();
    }

    public void setDownwardDrawable(Drawable drawable) {
        downwardDrawable = drawable;
        positionDownwardDrawable();
    }

    public void setUpwardDrawable(Drawable drawable) {
        upwardDrawable = drawable;
        positionUpwardDrawable();
    }
}

/*
 * Draws a selection frame over a strip of equally wide cells, with a marker bitmap centered above
 * it and a rotated copy below. A drag moves the frame freely inside the view, and on release it
 * snaps to the nearest multiple of selectWidth; the weakly held listener then gets the new left
 * edge if it changed.
 */
package com.ss.android.essay.media.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ss.android.essay.media.R;

import java.lang.ref.WeakReference;

public class CoverSelectView extends View {


    public interface OnItemChangedListener {
        void onPositionChanged(float left);
    }

    private Paint borderPaint;
    private float topMargin = 20f;
    private float selectWidth;
    private float selectHeight;
    private float selectLeft;
    private float strokeWidth = 5f;
    /**
     * A stroked rectangle is centered on its outline, so insetting by half the stroke keeps the
     * border inside the selection box.
     */
    private float strokeOffset = strokeWidth/2;
    private float touchDownX;
    private float dragStartLeft;
    private boolean dragging = false;
    /**
     * A weak reference: the listener must be held strongly elsewhere, or it can be collected and
     * notifications stop without error.
     */
    private WeakReference<OnItemChangedListener> listenerRef;

    private Bitmap topBitmap;
    private Bitmap bottomBitmap;

    public CoverSelectView(Context context) {
        super(context);
        init();
    }

    public CoverSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CoverSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
        borderPaint = new Paint();
        borderPaint.setColor(0xFFFF819F);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(5);

        topBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.ic_video_choice)).getBitmap();
        Matrix m = new Matrix();
        m.setRotate(180);
        // A 180-degree rotation of the top marker, drawn below the frame.
        bottomBitmap = Bitmap.createBitmap(topBitmap, 0, 0, topBitmap.getWidth(), topBitmap.getHeight(), m, false);
    }

    public void notifyPositionChanged() {
        OnItemChangedListener listener = null;
        if (listenerRef != null && (listener = listenerRef.get()) != null) {
            listener.onPositionChanged(selectLeft);
        }
    }

    /**
     * Only stores the values; nothing is measured or redrawn here, so the new height takes effect
     * at the next measure pass.
     */
    public void setSelectionBounds(float width, float height, float left) {
        selectWidth = width;
        selectHeight = height;
        selectLeft = left;
    }

    public float getSelectLeft() {
        return selectLeft;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemLeft = selectLeft + strokeOffset;
        float itemTop = topMargin + strokeOffset;
        // Example with selectLeft 0 and selectWidth 100: left 2.5 and right 97.5, so the stroke's
        // outer edges fall on 0 and 100.
        float itemRight = selectLeft + selectWidth - strokeWidth + strokeOffset;
        float itemBottom = topMargin + selectHeight - strokeWidth + strokeOffset;
        canvas.drawRect(itemLeft, itemTop, itemRight, itemBottom, borderPaint);

        // Centers the marker over the frame; the top marker sits in the top margin at y 0, the
        // bottom one against the view's bottom edge.
        float topLeft = (itemLeft + itemRight - topBitmap.getWidth()) / 2;
        canvas.drawBitmap(topBitmap, topLeft, 0, null);
        float bottomTop = (getHeight() - bottomBitmap.getHeight());
        canvas.drawBitmap(bottomBitmap, topLeft, bottomTop, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasurespec) {
        // Height is forced to the box plus a margin above and below (selectHeight 100 gives 140)
        // whatever the parent's height spec; width follows the parent.
        int height = (int)(selectHeight + 2 * topMargin);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts only strictly inside the frame; returning false for any other down
                // leaves the rest of that gesture to other views.
                if (x > selectLeft && x < selectLeft + selectWidth) {
                    touchDownX = x;
                    dragStartLeft = selectLeft;
                    dragging = true;
                } else {
                    dragging = false;
                }

                break;
            case MotionEvent.ACTION_MOVE: {
                if (dragging) {
                    float dx = x - touchDownX;
                    // touchDownX is reset after each move, so dx is the step since the last event.
                    // The result is clamped to 0..getWidth() - selectWidth; in a 500-wide view
                    // with a 100-wide frame, 450 becomes 400.
                    float newLeft = dx + selectLeft;
                    selectLeft = (newLeft < 0) ? 0 : (newLeft > getWidth() - selectWidth) ?
                            getWidth() - selectWidth : newLeft;
                    touchDownX = x;
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Snaps to the nearest cell, with a tie going left: with selectWidth 100, a
                    // left of 260 gives mod 60 and times 2 and snaps to 300, while 250 gives mod
                    // 50 and snaps to 200.
                    int mod = (int)selectLeft % (int)selectWidth;
                    int times = (int)(selectLeft / selectWidth);
                    if (mod > selectWidth /2) {
                        selectLeft = selectWidth * (times + 1);
                    } else {
                        selectLeft = selectWidth * times;
                    }
                    // The listener hears only when the drag changed the snapped position.
                    if (dragStartLeft != selectLeft) {
                        notifyPositionChanged();
                    }
                    invalidate();
                }
                break;
        }
        return dragging;
    }

    public void setOnItemChangedListener(OnItemChangedListener listener) {
        listenerRef = new WeakReference<OnItemChangedListener>(listener);
    }

    /**
     * Moves the frame without snapping and without notifying the listener.
     */
    public void setPosition(float xPos) {
        selectLeft = xPos;
        invalidate();
    }
}

/*
 * Feeds touches to a GestureDetector before passing them to children, and turns a fling that is
 * long and mostly horizontal into onSwipeLeft or onSwipeRight. A child's disallow request is
 * recorded per gesture and stops the feeding until the next down.
 */
package com.ss.android.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Frame that reports horizontal swipes over its content to a listener. Swipes that a child
 * takes for itself (a child that disallows intercepting, such as a pager while dragging) are not
 * reported.
 */
public class SwipeOverlayFrameLayout extends FrameLayout {

    public interface OnSwipeListener {
        /**
         * Returns true when the swipe was used.
         */
        boolean onSwipeLeft();

        boolean onSwipeRight();
    }

    private OnSwipeListener listener;
    private boolean swipeEnabled = true;
    private boolean disallowed;
    private final GestureDetector gestureDetector;
    private final float minDistance;

    public SwipeOverlayFrameLayout(Context context) {
        this(context, null);
    }

    public SwipeOverlayFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60 dp in pixels: the least horizontal travel a fling needs.
        minDistance = 60 * context.getResources().getDisplayMetrics().density;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 can be null when the detector did not see the down of this fling.
                if (e1 == null || listener == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // dx must be at least twice dy: dx 200 with dy 80 passes since 200 ≥ 160, while dy
                // 120 fails since 200 < 240.
                if (Math.abs(dx) < minDistance || Math.abs(dx) < 2 * Math.abs(dy)) {
                    return false;
                }
                // A positive dx means the finger moved right; the listener's answer becomes the
                // detector's result.
                return dx > 0 ? listener.onSwipeRight() : listener.onSwipeLeft();
            }
        });
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.listener = listener;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        disallowed = disallowIntercept;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Children ask per gesture, so a new down clears the flag; without this, one disallow
            // would block swipes for good.
            disallowed = false;
        }
        boolean watching = swipeEnabled && listener != null;
        if (watching && !disallowed) {
            // Fed before the children get the event, so the detector sees the down even when a
            // child then takes the gesture.
            gestureDetector.onTouchEvent(ev);
        }
        boolean handled = super.dispatchTouchEvent(ev);
        // Keeps receiving the gesture even when no child takes it, so the swipe can be seen.
        return handled || watching;
    }
}

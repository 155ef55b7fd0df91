/*
 * swipeEnabled gates ViewPager's own touch handling, while a GestureDetector fed every touch turns
 * single taps into performClick.
 */
package com.ss.android.common.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * ViewPager whose paging by touch can be turned off, and on which a tap counts as a click.
 */
public class SSViewPager extends ViewPager {

    private boolean swipeEnabled = true;
    private final GestureDetector tapDetector;

    public SSViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }
        });
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When off, it never intercepts, so children get the whole gesture.
        return swipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        tapDetector.onTouchEvent(ev);
        // When off, it returns true only if a click listener is set; the detector needs the rest
        // of the gesture after the down to see a tap.
        return swipeEnabled ? super.onTouchEvent(ev) : hasOnClickListeners();
    }
}

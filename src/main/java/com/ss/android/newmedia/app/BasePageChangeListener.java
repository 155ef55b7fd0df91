/*
 * Keeps the previous scroll state so that onPageScrollStateChanged can spot a drag that ends idle
 * with no settling phase; subclasses override only the empty callbacks they need.
 */
package com.ss.android.newmedia.app;

import android.support.v4.view.ViewPager;

/**
 * Page change listener that also reports a reset: a drag that ends without the pager moving, as
 * when the user pulls at the first or the last page.
 */
public class BasePageChangeListener implements ViewPager.OnPageChangeListener {
    private int lastState = ViewPager.SCROLL_STATE_IDLE;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A release that moves or snaps the pager passes through SETTLING first, so only a direct
        // change from DRAGGING to IDLE counts.
        if (state == ViewPager.SCROLL_STATE_IDLE && lastState == ViewPager.SCROLL_STATE_DRAGGING) {
            onPageReset();
        }
        lastState = state;
    }

    /**
     * Called when a drag ended without changing the page.
     */
    public void onPageReset() {
    }
}

package com.ss.android.essay.base.main.widget;

import android.view.ViewTreeObserver;

/**
 * Once the rebuilt tabs are laid out, moves the strip to the pager's current page. It runs a
 * single time.
 */
class TabStripLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final CategoryTabStrip strip;

    TabStripLayoutListener(CategoryTabStrip strip) {
        this.strip = strip;
    }

    @Override
    public void onGlobalLayout() {
        strip.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        strip.currentPosition = strip.pager.getCurrentItem();
        strip.scrollToTab(strip.currentPosition, 0);
        strip.invalidate();
    }
}

/*
 * Turns swipes on the overlay into back presses. A right swipe goes back when canSwipeBack is
 * true, a left swipe when it is false, and each returns true only when it acted.
 */
package com.ss.android.sdk.activity;

import com.ss.android.common.ui.view.SwipeOverlayFrameLayout;

class SwipeBackListener implements SwipeOverlayFrameLayout.OnSwipeListener {

    SwipeBackListener(BaseTitleBarActivity baseTitleBarActivity) {
        activity = baseTitleBarActivity;
    }

    @Override
    public boolean onSwipeLeft() {
        if(activity.isSwipeEnabled() && !activity.canSwipeBack()) {
            activity.onBackPressed();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onSwipeRight() {
        // Both directions require isSwipeEnabled, so a subclass that returns false turns off
        // swipe-back even if the listener was attached.
        if(activity.isSwipeEnabled() && activity.canSwipeBack()) {
            activity.onBackPressed();
            return true;
        } else {
            return false;
        }
    }

    final BaseTitleBarActivity activity;
}

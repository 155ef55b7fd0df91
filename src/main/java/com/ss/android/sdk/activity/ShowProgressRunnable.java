/*
 * Makes the browser's close button visible; closeButton is read only when this runs, so it must
 * exist by then.
 */
package com.ss.android.sdk.activity;

import android.view.View;

class ShowProgressRunnable implements Runnable {

	final BrowserActivity activity;

    ShowProgressRunnable(BrowserActivity this$0) {
        activity = this$0;
    }

    @Override
    public void run() {
        activity.closeButton.setVisibility(View.VISIBLE);
    }
}

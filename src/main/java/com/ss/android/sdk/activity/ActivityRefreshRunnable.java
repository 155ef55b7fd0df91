/*
 * Runnable that calls hideProgress on the BrowserFragment it was built with, each time it runs.
 */
package com.ss.android.sdk.activity;

class ActivityRefreshRunnable implements Runnable {
    final BrowserFragment owner;

    ActivityRefreshRunnable(BrowserFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        owner.hideProgress();
    }
}

/*
 * Runnable that calls clearHistory on the BrowserFragment it was built with, each time it runs.
 */
package com.ss.android.sdk.activity;

class ActivityUpdateRunnable implements Runnable {
    final BrowserFragment owner;

    ActivityUpdateRunnable(BrowserFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        owner.clearHistory();
    }
}

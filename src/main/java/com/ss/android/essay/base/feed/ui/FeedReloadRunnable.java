/*
 * Runnable that calls hideNotice on the feed fragment it was built with.
 */
package com.ss.android.essay.base.feed.ui;

class FeedReloadRunnable implements Runnable {

    final BaseFeedFragment feedFragment;

    FeedReloadRunnable(BaseFeedFragment fragment) {
        this.feedFragment = fragment;
    }

    @Override
    public void run() {
        feedFragment.hideNotice();
    }
}

/*
 * Runnable that scrollToPending posts: it selects the given list position, headers already
 * counted, then calls onScrolledTo with it.
 */
package com.ss.android.essay.base.feed.ui;

class ScrollToPositionTask implements Runnable {
    final FeedListFragment owner;
    final int position;
    ScrollToPositionTask(FeedListFragment owner, int position) {
        this.owner = owner;
        this.position = position;
    }
    @Override
    public void run() {
        owner.listView.setSelection(position);
        owner.onScrolledTo(position);
    }
}

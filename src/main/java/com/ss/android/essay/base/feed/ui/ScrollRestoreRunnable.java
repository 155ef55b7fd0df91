/*
 * Posted 10 ms after restored data is applied. position already includes the list's header count.
 * It selects that row and then reports the scroll.
 */
package com.ss.android.essay.base.feed.ui;

class ScrollRestoreRunnable implements Runnable {
	final BaseFeedFragment2 fragment;

	final int position;

	ScrollRestoreRunnable(BaseFeedFragment2 fragment, int position) {
		this.fragment = fragment;
		this.position = position;
	}

	@Override
	public void run() {
		this.fragment.listView.setSelection(position);
		this.fragment.onScrolledTo(position);
	}
}

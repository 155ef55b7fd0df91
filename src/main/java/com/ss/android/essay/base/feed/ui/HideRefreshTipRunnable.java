/*
 * Posted 6 seconds after onActivityCreated; it hides the refresh tip and records it as shown.
 */
package com.ss.android.essay.base.feed.ui;

class HideRefreshTipRunnable implements Runnable {
	final BaseFeedFragment2 fragment;

	HideRefreshTipRunnable(BaseFeedFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		this.fragment.hideRefreshTip();
	}
}

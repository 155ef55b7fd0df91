/*
 * Handles the swipe gesture. refreshFeed(true) starts the reload (or only shows a notice while one
 * is running), then onPullRefresh is called in both cases.
 */
package com.ss.android.essay.base.feed.ui;

import android.support.v4.widget.SwipeRefreshLayout;

class PullRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	final BaseFeedFragment2 fragment;

	PullRefreshListener(BaseFeedFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh() {
		this.fragment.refreshFeed(true);
		this.fragment.onPullRefresh();
	}
}

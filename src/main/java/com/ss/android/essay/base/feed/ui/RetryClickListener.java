/*
 * The error layout's retry button. It is ignored while a load runs, because a second request would
 * bump loadCount and discard the first.
 */
package com.ss.android.essay.base.feed.ui;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
	final BaseFeedFragment2 fragment;

	RetryClickListener(BaseFeedFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (!this.fragment.dataLoading) {
			this.fragment.onEmptyData();
		}
	}
}

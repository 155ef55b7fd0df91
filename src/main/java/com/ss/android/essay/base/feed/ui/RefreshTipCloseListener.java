/*
 * The close button on the refresh tip; it hides the tip and records it as shown.
 */
package com.ss.android.essay.base.feed.ui;

import android.view.View;

class RefreshTipCloseListener implements View.OnClickListener {
	final BaseFeedFragment2 fragment;

	RefreshTipCloseListener(BaseFeedFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		this.fragment.hideRefreshTip();
	}
}

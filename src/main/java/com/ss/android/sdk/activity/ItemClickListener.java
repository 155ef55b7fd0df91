package com.ss.android.sdk.activity;

import android.view.View;

/**
 * Handle item click event.
 */
class ItemClickListener implements View.OnClickListener {
	final AccountFragment fragment;

	/**
	 * Constructor.
	 * @param fragment fragment
	 */
	ItemClickListener(AccountFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Dispatch the click to the fragment.
	 * @param view clicked view
	 */
	@Override
	public void onClick(View view) {
		// The fragment reads the view's index tag to find the platform.
		this.fragment.onAccountItemClick(view);
	}
}

package com.ss.android.sdk.activity;

import android.view.View;

/**
 * Handle close button action.
 */
class CloseClickListener implements View.OnClickListener {
	final AccountActivity activity;

	/**
	 * Constructor.
	 * @param activity the owner activity.
	 */
	CloseClickListener(AccountActivity activity) {
		this.activity = activity;
	}

	/**
	 * Handle view click action.
	 * @param view the view that is clicked.
	 */
	@Override
	public void onClick(View view) {
		// Finishes the owning activity on any click, without looking at the view.
		activity.finish();
	}
}

package com.ss.android.sdk.activity;

import android.view.View;

/**
 * Handle username click action.
 */
class UsernameClickListener implements View.OnClickListener {
	final AccountFragment fragment;

	/**
	 * Constructor.
	 * @param fragment owner fragment
	 */
	UsernameClickListener(AccountFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Opens the rename dialog in first-try mode, so there is no suggested name.
		fragment.showModifyUsernameDialog(false, null);
	}
}

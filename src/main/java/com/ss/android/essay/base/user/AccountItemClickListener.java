/*
 * Forwards clicks on any account row to AccountSettingFragment.onAccountClicked, which resolves
 * the row through its index tag.
 */
package com.ss.android.essay.base.user;

import android.view.View;

class AccountItemClickListener implements View.OnClickListener {
	final AccountSettingFragment fragment;

	AccountItemClickListener(AccountSettingFragment f) {
		super();
		fragment = f;
	}

	@Override
	public void onClick(View v) {
		fragment.onAccountClicked(v);
	}
}

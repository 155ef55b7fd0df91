/*
 * Click handler for the extra button that updateAccountItem shows on a bound mobile account row;
 * on click it asks MobileLauncher to confirm a password change for that account's screen name.
 */
package com.ss.android.essay.base.user;

import android.view.View;

import com.ss.android.essay.base.mobile.MobileLauncher;
import com.ss.android.sdk.model.ChannelInfo;

class AccountHintClickListener implements View.OnClickListener {
	final AccountSettingFragment fragment;
	final ChannelInfo platform;

	AccountHintClickListener(AccountSettingFragment f, ChannelInfo info) {
		super();
		fragment = f;
		platform = info;
	}

	@Override
	public void onClick(View view) {
		MobileLauncher.confirmChangePassword(this.fragment.getActivity(), this.platform.screenName);
	}
}

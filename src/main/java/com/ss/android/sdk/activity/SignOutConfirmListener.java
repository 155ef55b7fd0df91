/*
 * Positive-button handler for the logout confirmation dialog; it calls signOut, which checks the
 * network before logging out.
 */
package com.ss.android.sdk.activity;

import android.content.DialogInterface;

class SignOutConfirmListener implements DialogInterface.OnClickListener {
	final AccountFragment fragment;

	public SignOutConfirmListener(AccountFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		fragment.signOut();
	}
}

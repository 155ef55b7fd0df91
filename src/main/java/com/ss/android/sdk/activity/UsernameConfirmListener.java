/*
 * Positive-button handler for the rename dialog: it reads the field's text when pressed and passes
 * it to modifyUsername, which records it as pendingUsername.
 */
package com.ss.android.sdk.activity;

import android.content.DialogInterface;
import android.widget.EditText;

class UsernameConfirmListener implements DialogInterface.OnClickListener {
	final EditText input;
	final AccountFragment fragment;

	public UsernameConfirmListener(AccountFragment fragment, EditText input) {
		this.fragment = fragment;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		String username = input.getText().toString();
		fragment.modifyUsername(username);
	}
}

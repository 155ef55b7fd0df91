/*
 * Opens the username dialog in first-try mode: no error text, pre-filled from the displayed name.
 */
package com.ss.android.sdk.activity;

import android.view.View;

class UserNameClickListener implements View.OnClickListener {

    final AccountSettingsFragment fragment;

    UserNameClickListener(AccountSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        fragment.showModifyNameDialog(false, null);
    }
}

/*
 * Shows the fragment's logout confirmation dialog when the logout button is clicked.
 */
package com.ss.android.sdk.activity;

import android.view.View;

class LogoutClickListener2 implements View.OnClickListener {

    final AccountSettingsFragment fragment;

    LogoutClickListener2(AccountSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.showLogoutDialog();
    }
}

/*
 * Opens the fragment's logout confirmation dialog on click; signing out happens only after that
 * dialog is confirmed.
 */
package com.ss.android.sdk.activity;

import android.view.View;

/**
 * Click action handler for logout.
 */
class LogoutClickListener implements View.OnClickListener {
    final AccountFragment fragment;

    LogoutClickListener(AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.showLogoutConfirm();
    }
}

/*
 * Logs a signature event, then opens AvatarHelper's description editor with the user's current
 * description as its starting text.
 */
package com.ss.android.sdk.activity;

import android.view.View;

class SignatureClickListener implements View.OnClickListener {

    final AccountSettingsFragment fragment;

    SignatureClickListener(AccountSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.reportEvent("account_signiture");
        fragment.profileEditor.editDescription(fragment.accountManager.getUserDescription());
    }
}

/*
 * Forwards a click on any platform account row to the owning fragment's onAccountItemClick,
 * passing the clicked row view.
 */
package com.ss.android.sdk.activity;

import android.view.View;

class AccountItemClickListener implements View.OnClickListener {

    final AccountSettingsFragment fragment;

    AccountItemClickListener(AccountSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onAccountItemClick(v);
    }
}

/*
 * Dialog button handler that logs the user out through the fragment, whichever button it is
 * attached to.
 */
package com.ss.android.sdk.activity;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {

	final AccountSettingsFragment fragment;

    CancelListener(AccountSettingsFragment this$0) {
        fragment = this$0;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.logout();
    }
}

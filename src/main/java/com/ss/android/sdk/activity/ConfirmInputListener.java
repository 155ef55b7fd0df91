/*
 * Confirms the username dialog: it checks the network, shows the fragment's progress indicator and
 * passes the typed text to saveUsername.
 */
package com.ss.android.sdk.activity;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.newmedia.R;

class ConfirmInputListener implements DialogInterface.OnClickListener {

	final EditText inputText;
	final AccountSettingsFragment fragment;

    ConfirmInputListener(AccountSettingsFragment this$0, EditText inputText) {
        fragment = this$0;
        this.inputText = inputText;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        FragmentActivity activity = fragment.getActivity();
        // With no network, a toast is shown and nothing is saved; if the fragment is detached, the
        // check is skipped and saving goes ahead.
        if (activity != null && !NetworkUtils.isNetworkAvailable(activity)) {
            ViewUtils.showToast(activity, R.string.ss_error_no_connections);
            return;
        }
        fragment.nameProgress.setVisibility(0);
        // The text is passed on as typed, so empty or untrimmed input reaches saveUsername
        // unchanged.
        String name = inputText.getText().toString();
        fragment.saveUsername(name);
    }
}

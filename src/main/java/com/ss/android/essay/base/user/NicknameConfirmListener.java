/*
 * Confirms a nickname edit. Unless the device is known to be offline, it shows the name progress
 * indicator and passes the typed text to updateUsername.
 */
package com.ss.android.essay.base.user;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;

class NicknameConfirmListener implements DialogInterface.OnClickListener
{
	final AccountSettingFragment fragment;
	final EditText input;
	
    NicknameConfirmListener(AccountSettingFragment fragment, EditText input)
    {
    	this.fragment = fragment;
    	this.input = input;
    }
    
    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        FragmentActivity fragmentactivity = fragment.getActivity();
		// The toast appears only for a non-null activity with no network. With a null activity the
		// update still goes ahead, since no network check can run.
		if (!(fragmentactivity != null && !NetworkUtils.isNetworkAvailable(fragmentactivity)))
		{
			fragment.nameProgress.setVisibility(View.VISIBLE);
			String s = input.getText().toString();
			fragment.updateUsername(s);
			return;
		}
		else
		{
			ViewUtils.showToast(fragmentactivity, R.string.ss_error_no_connections);
			return;
		}
    }
}

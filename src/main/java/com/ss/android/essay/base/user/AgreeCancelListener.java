/*
 * Handles cancelling the user-agreement dialog: it records that the protocol was not agreed, then
 * finishes the hosting activity.
 */
package com.ss.android.essay.base.user;

import android.content.DialogInterface;

class AgreeCancelListener implements DialogInterface.OnCancelListener
{
	final LoginFragment fragment;
	
    AgreeCancelListener(LoginFragment fragment)
    {
    	this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface)
    {
    	fragment.settings.setAgreeProtocol(false);
    	fragment.getActivity().finish();
    }
}

/*
 * Dialog button handler that signs the user out through the account settings fragment, whatever
 * button index it receives.
 */
package com.ss.android.essay.base.user;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{
	final AccountSettingFragment fragment;
	
    DismissClickListener(AccountSettingFragment fragment)
    {
    	this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
    	fragment.signOut();
    }
}

/*
 * Click handler that opens the account settings fragment's logout dialog; it does nothing else.
 */
package com.ss.android.essay.base.user;

import android.view.View;

class ProtocolClickListener implements View.OnClickListener
{
	final AccountSettingFragment fragment;
	
    ProtocolClickListener(AccountSettingFragment fragment)
    {
    	this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
		fragment.showLogoutDialog();
    }
    
}

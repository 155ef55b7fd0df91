/*
 * Logs an account_signiture event, then opens the description editor through authManager,
 * prefilled with the user's current description from userManager.
 */
package com.ss.android.essay.base.user;

import android.view.View;

class SignatureClickListener implements View.OnClickListener
{
	final AccountSettingFragment fragment;
	
    SignatureClickListener(AccountSettingFragment fragment)
    {
    	this.fragment = fragment;
    }
    
    @Override
    public void onClick(View view)
    {
    	fragment.trackEvent("account_signiture");
    	fragment.authManager.editDescription(fragment.userManager.getUserDescription());
    }
}

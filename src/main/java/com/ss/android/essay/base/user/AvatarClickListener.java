/*
 * On a click of the avatar view, logs an account_avatar event, then asks the fragment's
 * authManager to show the avatar chooser.
 */
package com.ss.android.essay.base.user;

import android.view.View;

class AvatarClickListener implements View.OnClickListener
{
	final AccountSettingFragment fragment;
	
    AvatarClickListener(AccountSettingFragment fragment)
    {
    	this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
    	fragment.trackEvent("account_avatar");
    	fragment.authManager.showAvatarChooser();
    }
}

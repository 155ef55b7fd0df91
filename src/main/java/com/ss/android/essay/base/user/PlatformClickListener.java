/*
 * Starts login for the platform whose name LoginFragment.bindPlatformView stored as the clicked
 * view's tag.
 */
package com.ss.android.essay.base.user;

import android.view.View;

class PlatformClickListener implements View.OnClickListener
{
	final LoginFragment fragment;
	
    PlatformClickListener(LoginFragment fragment)
    {
    	this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        String s = (String)view.getTag();
        fragment.loginWithPlatform(s);
    }
}

/*
 * Flips the agree toggle on the login screen. The toggle never writes the setting itself, and
 * turning it off reopens the agreement dialog.
 */
package com.ss.android.essay.base.user;

import android.view.View;

class AgreeToggleListener implements View.OnClickListener
{
	final LoginFragment fragment;
	
    AgreeToggleListener(LoginFragment fragment)
    {
    	this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
    	fragment.agreeButton.setSelected(!fragment.agreeButton.isSelected());
    	if(!fragment.agreeButton.isSelected())
    		fragment.showProtocolDialog();
    }
}

/*
 * Handles the agreement dialog's OK button: it stores the agreement, selects the agree toggle to
 * match, and hides the cached dialog so it can be reused.
 */
package com.ss.android.essay.base.user;

import android.view.View;

class AgreeOkListener implements View.OnClickListener
{
	final LoginFragment fragment;
	
    AgreeOkListener(LoginFragment fragment)
    {
    	this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
    	fragment.settings.setAgreeProtocol(true);
    	fragment.agreeButton.setSelected(true);
    	fragment.protocolDialog.hide();
    }
}

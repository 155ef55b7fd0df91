/*
 * Click handler that opens the fragment's modify-name dialog, always passing false and null as its
 * arguments.
 */
package com.ss.android.essay.base.user;

import android.view.View;

class SkipClickListener implements View.OnClickListener
{
	final AccountSettingFragment fragment;
	
    SkipClickListener(AccountSettingFragment fragment)
    {
    	this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
    	fragment.showModifyNameDialog(false, null);
    }
}

/*
 * Maps the checked gender radio button to a numeric code and applies that code both to the
 * fragment's userManager and through saveGender.
 */
package com.ss.android.essay.base.user;

import android.widget.RadioGroup;

import com.ss.android.essay.base.R;

class GenderCheckListener implements RadioGroup.OnCheckedChangeListener
{
	final AccountSettingFragment fragment;
	
    GenderCheckListener(AccountSettingFragment fragment)
    {
    	this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup radiogroup, int i)
    {
        if (i == R.id.gender_male_button)
        {
        	fragment.userManager.setUserGender(1);
        	fragment.saveGender(1);
			return;
        }
        if (i == R.id.gender_famale_button)
        {
        	fragment.userManager.setUserGender(2);
        	fragment.saveGender(2);
			return;
        }
        // Any other id becomes 0, including the -1 that RadioGroup reports when the check is
        // cleared.
        fragment.userManager.setUserGender(0);
        fragment.saveGender(0);
    }
    
}

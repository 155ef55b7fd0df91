/*
 * Maps the checked radio button to a gender code (male 1, female 2, any other button 0), stores it
 * in the account manager and then calls syncGender.
 */
package com.ss.android.sdk.activity;

import android.widget.RadioGroup;

import com.ss.android.newmedia.R;

class GenderChangeListener implements RadioGroup.OnCheckedChangeListener {

    final AccountSettingsFragment fragment;

    GenderChangeListener(AccountSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int isChecked) {
        // The store is written before syncGender runs, because syncGender finds a change by
        // comparing the stored value with its cached field.
        if (isChecked == R.id.gender_male_button){
            fragment.accountManager.setUserGender(1);
            fragment.syncGender(1);
        } else if (isChecked == R.id.gender_famale_button) {
            fragment.accountManager.setUserGender(2);
            fragment.syncGender(2);
        } else {
            fragment.accountManager.setUserGender(0);
            fragment.syncGender(0);
        }
    }
}

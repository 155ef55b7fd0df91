/*
 * Register-link handler on the login screen: reports click_register, hides the keyboard and opens
 * RegisterFragment with the typed number.
 */
package com.ss.android.essay.base.mobile.login;

import android.view.View;

import com.ss.android.essay.base.mobile.navigation.FragmentBuilder;

class RegisterButtonListener implements View.OnClickListener {
    
    final MobileLoginFragment owner;
    
    RegisterButtonListener(MobileLoginFragment owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        // 跳转至注册界面
        owner.eventLogger.report(owner.getActivity(), "click_register");
        // The keyboard is hidden against the mobile input's window before the fragment switch.
        owner.hideKeyboard(owner.mobileInput);
        owner.switchFragment(FragmentBuilder.newBuilder(RegisterFragment.class)
                .putString("mobile", owner.mobileInput.getText().toString())
                .build(), false);
    }
    
}

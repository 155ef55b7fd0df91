/*
 * Go-to-login button of the existing-account dialog. It reports register_exist_login and switches
 * to MobileLoginFragment with the number.
 */
package com.ss.android.essay.base.mobile.login;

import android.content.DialogInterface;

import com.ss.android.essay.base.mobile.navigation.FragmentBuilder;

class RegisterExistLoginListener implements DialogInterface.OnClickListener {
    
    final RegisterFragment owner;
    /**
     * Captured when the dialog is built, so later edits to the input do not change it.
     */
    final String mobile;
    
    RegisterExistLoginListener(RegisterFragment owner, String mobile) {
        this.owner = owner;
        this.mobile = mobile;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 跳转至登录界面
        owner.eventLogger.report(owner.getActivity(), "register_exist_login");
        // Passes true for keepBackStack, unlike the other forward switches in these screens.
        owner.switchFragment(FragmentBuilder.newBuilder(MobileLoginFragment.class)
                .putString("mobile", mobile)
                .build(), true);
    }
    
}

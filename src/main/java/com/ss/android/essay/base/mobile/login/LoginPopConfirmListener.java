/*
 * Positive button of the login dialog: reports login_pop_confirm and opens FindPasswordFragment,
 * passing the number as "mobile".
 */
package com.ss.android.essay.base.mobile.login;

import android.content.DialogInterface;

import com.ss.android.essay.base.mobile.navigation.FragmentBuilder;

class LoginPopConfirmListener implements DialogInterface.OnClickListener {
    
    final MobileLoginFragment owner;
    
    LoginPopConfirmListener(MobileLoginFragment owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 弹框确认，跳转至找回密码界面
        owner.eventLogger.report(owner.getActivity(), "login_pop_confirm");
        // The number is read from the login input at click time, not when the dialog was built.
        owner.switchFragment(FragmentBuilder.newBuilder(FindPasswordFragment.class)
                .putString("mobile", owner.mobileInput.getText().toString())
                .build(), false);
    }
    
}

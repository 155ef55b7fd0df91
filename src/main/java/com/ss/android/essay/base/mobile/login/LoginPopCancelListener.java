/*
 * Negative button of the login fragment's dialog. It only reports login_pop_cancel; closing the
 * dialog is left to AlertDialog's default button handling.
 */
package com.ss.android.essay.base.mobile.login;

import android.content.DialogInterface;

class LoginPopCancelListener implements DialogInterface.OnClickListener {
    
    final MobileLoginFragment owner;
    
    LoginPopCancelListener(MobileLoginFragment owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 弹框取消，仅统计事件
        owner.eventLogger.report(owner.getActivity(), "login_pop_cancel");
    }
    
}

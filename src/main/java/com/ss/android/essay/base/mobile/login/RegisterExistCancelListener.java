/*
 * Cancel button of the dialog shown for an already-registered number. It only reports
 * register_exist_cancel, and AlertDialog's default handling closes the dialog.
 */
package com.ss.android.essay.base.mobile.login;

import android.content.DialogInterface;

class RegisterExistCancelListener implements DialogInterface.OnClickListener {
    
    final RegisterFragment owner;
    
    RegisterExistCancelListener(RegisterFragment owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 直接关闭提示窗口
        owner.eventLogger.report(owner.getActivity(), "register_exist_cancel");
    }
    
}

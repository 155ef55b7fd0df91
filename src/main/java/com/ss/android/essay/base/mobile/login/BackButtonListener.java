/*
 * Back-button click handler that hides the soft keyboard first and only then forwards to the host
 * activity's back handling.
 */
package com.ss.android.essay.base.mobile.login;

import android.view.View;

class BackButtonListener implements View.OnClickListener {
    
    final BaseMobileFragment owner;
    
    BackButtonListener(BaseMobileFragment owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        // If the fragment is detached, getActivity() is null and the call throws; the exception is
        // caught and printed, so the click does nothing.
        try {
            // 关闭输入法，再执行返回
            owner.hideKeyboard(owner.backButton);
            owner.getActivity().onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}

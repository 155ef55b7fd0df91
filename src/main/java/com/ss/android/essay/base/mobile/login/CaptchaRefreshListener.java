/*
 * Refresh-button handler for the captcha dialog. In CaptchaCallback, onCaptchaConfirmed shows
 * progress and asks the presenter to dispatch the stored type.
 */
package com.ss.android.essay.base.mobile.login;

import android.view.View;

class CaptchaRefreshListener implements View.OnClickListener {
    
    final CaptchaDialogFragment captchaDialog;
    
    CaptchaRefreshListener(CaptchaDialogFragment captchaDialog) {
        this.captchaDialog = captchaDialog;
    }
    
    @Override
    public void onClick(View v) {
        // 刷新验证码
        captchaDialog.callback.onCaptchaConfirmed();
    }
    
}

/*
 * Confirm-button handler for the captcha dialog. When a callback is set, empty input swaps the tip
 * for an error message, and any other input is submitted with the dialog's captcha type. Without a
 * callback the dialog is dismissed.
 */
package com.ss.android.essay.base.mobile.login;

import android.text.TextUtils;
import android.view.View;

import com.ss.android.essay.base.R;

class CaptchaConfirmListener implements View.OnClickListener {
    
    final CaptchaDialogFragment captchaDialog;
    
    CaptchaConfirmListener(CaptchaDialogFragment captchaDialog) {
        this.captchaDialog = captchaDialog;
    }
    
    @Override
    public void onClick(View v) {
        if (captchaDialog.callback != null) {
            // 输入框为空
            if (TextUtils.isEmpty(captchaDialog.captchaInput.getText().toString())) {
                captchaDialog.tipView.setVisibility(View.GONE);
                captchaDialog.errorView.setText(R.string.error_captcha_empty);
                captchaDialog.errorView.setVisibility(View.VISIBLE);
            } else {
                // The text is read again here, after the empty check.
                captchaDialog.callback.onCaptchaSubmitted(captchaDialog.captchaInput.getText().toString(),
                        captchaDialog.captchaType);
            }
        } else {
            captchaDialog.dismiss();
        }
    }
    
}

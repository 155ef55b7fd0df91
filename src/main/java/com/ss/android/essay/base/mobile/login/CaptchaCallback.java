/*
 * Routes the captcha dialog's actions back to the owning fragment's presenter. Each action first
 * shows the progress dialog and then forwards to the presenter when one exists.
 */
package com.ss.android.essay.base.mobile.login;

class CaptchaCallback implements CaptchaDialogFragment.Callback {
    
    final BaseMobileFragment fragment;
    /**
     * Fixed when the callback is built; only the refresh path uses it, while a submission carries
     * the dialog's own type.
     */
    final int type;
    
    CaptchaCallback(BaseMobileFragment fragment,
            int type) {
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public void onCaptchaConfirmed() {
        fragment.showProgress();
        // The presenter is null once the fragment's view is destroyed, and then only the progress
        // dialog appears.
        if (fragment.presenter != null) {
            fragment.presenter.dispatch(type); 
        }
    }

    @Override
    public void onCaptchaSubmitted(String text, int captchaType) {
        fragment.showProgress();
        if (fragment.presenter != null) {
            fragment.presenter.handleCode(text, captchaType); 
        }
    }
    
}

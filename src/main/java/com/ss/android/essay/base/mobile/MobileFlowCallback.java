/*
 * Implements RetryCodeView for a plain activity rather than a fragment. The loading and captcha
 * callbacks do nothing. An error shows its message as a toast. A successful next step opens
 * MobileActivity with flow_type 3 and request code 1, and a failed one shows the generic
 * unknown-error toast.
 */
package com.ss.android.essay.base.mobile;

import android.app.Activity;

import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.mobile.navigation.ActivityFinisher;
import com.ss.android.mobilelib.view.RetryCodeView;

final class MobileFlowCallback implements RetryCodeView {
    
    /**
     * Serves both as the toast context and as the starting point for the next screen.
     */
    final Activity activity;
    
    MobileFlowCallback(Activity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onLoadingShown() {
        
    }
    
    @Override
    public void onLoadingHidden() {
        
    }
    
    @Override
    public void showError(String error, int errorCode, boolean fromNetwork) {
        // Only the message text is shown; errorCode and fromNetwork are ignored here, unlike
        // BaseMobileFragment.showError, which falls back to resource strings when the message is
        // empty.
        ViewUtils.showToast(activity, error);
    }
    
    @Override
    public void showCaptcha(String verifyCode, String verifyTicket, int errorCode) {
        
    }
    
    @Override
    public void onNextSuccess() {
        // This activity is not finished here; it stays under the newly started MobileActivity.
        ActivityFinisher.ActivityStarter.from(activity)
                .setActivityClass(MobileActivity.class)
                .putExtra("flow_type", 3)
                .setRequestCode(1)
                .start();
    }
    
    @Override
    public void onNextFailed() {
        ViewUtils.showToast(activity, R.string.error_unknown);
    }
    
}

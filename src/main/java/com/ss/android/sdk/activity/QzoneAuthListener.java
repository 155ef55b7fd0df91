package com.ss.android.sdk.activity;

import com.ss.android.common.util.Logger;
import com.ss.android.sdk.sso.QzoneSsoHandler;

/**
 * Every callback is a no-op after the activity is destroyed. Cancel and errors reopen the
 * authorization page rather than ending the flow.
 */
class QzoneAuthListener implements QzoneSsoHandler.AuthCallback {

    QzoneAuthListener(AuthorizeActivity authActivity) {
        activity = authActivity;
    }

    @Override
    public void onComplete(String token, String openId, String expires) {
        Logger.d("AuthorizeActivity", (new StringBuilder()).append("qzone sso complete: ").append(token).append(" ").append(openId).append(" ").append(expires).toString());
        if(!activity.isDestroyed()) {
            // expires is passed on unchanged, unlike the Weibo listener, which divides its value
            // by 1000. The sign-in request takes token, lifetime and user id in that order.
            activity.requestAuth(token, expires, openId);
            return;
        } else {
            return;
        }
    }

    @Override
    public void onCancel() {
        if(!activity.isDestroyed()) {
            activity.launchAuthPage();
            return;
        } else {
            return;
        }
    }

    @Override
    public void onError(int error, String errorMessage, String errorDetails) {
        // The error code and messages are discarded, so every error is handled like a cancel.
        if(!activity.isDestroyed()) {
            activity.launchAuthPage();
            return;
        } else {
            return;
        }
    }

    final AuthorizeActivity activity;
}

/*
 * Defines the callback that QzoneAuthHelper reports each sign-in result to, through exactly one of
 * its three methods.
 */
package com.ss.android.sdk.sso;

/**
 * QQ Zone single sign-on results.
 */
public class QzoneSsoHandler {

    public interface AuthCallback {
        void onComplete(String token, String openId, String expires);

        void onCancel();

        void onError(int error, String errorMessage, String errorDetails);
    }
}

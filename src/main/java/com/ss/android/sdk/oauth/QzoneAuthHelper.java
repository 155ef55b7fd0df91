package com.ss.android.sdk.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ss.android.sdk.sso.QzoneSsoHandler;

/**
 * QQ Zone sign-in through the QQ apps. The app bundles no QQ sign-on library, so no app-based
 * sign-in can be started and callers fall back to the web sign-in page.
 */
public class QzoneAuthHelper {

    /**
     * Returns whether a sign-in screen was started; always false without a QQ sign-on library.
     * useQzoneApp chooses the QQ Zone app over QQ.
     */
    public static boolean startAuth(Activity activity, int requestCode, String scope, boolean useQzoneApp) {
        return false;
    }

    /**
     * Reads the token, open id and lifetime a sign-in screen returned.
     */
    public static void handleActivityResult(int resultCode, Intent data, QzoneSsoHandler.AuthCallback listener) {
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return;
        }
        Bundle extras = data != null ? data.getExtras() : null;
        String token = extras != null ? extras.getString("access_token") : null;
        if (resultCode != Activity.RESULT_OK || token == null) {
            listener.onError(resultCode, "no token", null);
            return;
        }
        listener.onComplete(token, extras.getString("openid"), extras.getString("expires_in"));
    }
}

/*
 * Starts QQ Zone sign-in through QQSignOn and turns the returned activity result into exactly one
 * call on a QzoneSsoHandler.AuthCallback: onCancel, onError or onComplete.
 */
package com.ss.android.sdk.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ss.android.sdk.sso.QzoneSsoHandler;
import com.tencent.qq.QQSignOn;

/**
 * QQ Zone sign-in through the QQ apps' sign-on; callers fall back to the web sign-in page when
 * it can't be started.
 */
public class QzoneAuthHelper {

    /**
     * Returns whether a sign-in screen was started. useQzoneApp chooses the QQ Zone app over QQ.
     */
    public static boolean startAuth(Activity activity, int requestCode, String scope, boolean useQzoneApp) {
        return QQSignOn.start(activity, requestCode, scope, useQzoneApp);
    }

    /**
     * Reads the token, open id and lifetime a sign-in screen returned.
     */
    public static void handleActivityResult(int resultCode, Intent data, QzoneSsoHandler.AuthCallback listener) {
        // Cancel is checked first, so a cancelled result never reaches onError, even without data.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return;
        }
        Bundle extras = data != null ? data.getExtras() : null;
        String token = extras != null ? extras.getString("access_token") : null;
        // Any result other than OK, or OK without an access_token, is an error carrying
        // resultCode.
        if (resultCode != Activity.RESULT_OK || token == null) {
            listener.onError(resultCode, "no token", null);
            return;
        }
        // extras is non-null here because a token was read from it; openid and expires_in are
        // passed as found, possibly null.
        listener.onComplete(token, extras.getString("openid"), extras.getString("expires_in"));
    }
}

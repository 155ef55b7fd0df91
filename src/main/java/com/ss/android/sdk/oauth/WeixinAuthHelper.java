/*
 * Keeps one pending callback in a static weak reference. sendAuthRequest replaces it, and
 * notifyAuthResult, called from WeixinAuthManager, hands it the result and clears it.
 */
package com.ss.android.sdk.oauth;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.lang.ref.WeakReference;

/**
 * Starts WeChat sign-in and tells the screen that started it whether WeChat returned a code.
 */
public class WeixinAuthHelper {

    public interface AuthCallback {
        void onAuthResult(boolean success);
    }

    private static WeakReference<AuthCallback> pendingCallback;

    /**
     * Returns false when WeChat did not take the request.
     */
    public static boolean sendAuthRequest(AuthCallback callback, IWXAPI api, String scope, String state) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = scope;
        req.state = state;
        // Stored before sending, so an answer that arrives at once still finds it; weak, so a
        // closed screen is not kept alive.
        pendingCallback = new WeakReference<AuthCallback>(callback);
        return api.sendReq(req);
    }

    /**
     * Reports WeChat's answer to the screen waiting for it, once.
     */
    public static void notifyAuthResult(boolean success) {
        AuthCallback callback = pendingCallback != null ? pendingCallback.get() : null;
        // Cleared before the call, so a repeated answer reaches nobody.
        pendingCallback = null;
        if (callback != null) {
            callback.onAuthResult(success);
        }
    }
}

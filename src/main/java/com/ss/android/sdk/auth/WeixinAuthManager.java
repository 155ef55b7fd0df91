/*
 * Reports WeChat's sign-in answer to the caller's callback first, then to the screen waiting in
 * WeixinAuthHelper, with the same success verdict.
 */
package com.ss.android.sdk.auth;

import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.oauth.WeixinAuthHelper;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Turns WeChat's sign-in answer into a code for the account server, or a failure.
 */
public class WeixinAuthManager {

    public interface AuthCallback {
        void onAuthFailed(int errCode, String message);

        void onWeixinAuthSuccess(String code);
    }

    /**
     * errCode 0 with a code is success; anything else, such as -2 for a cancel, is a failure.
     */
    public static void handleAuthResponse(SendAuth.Resp resp, AuthCallback callback) {
        // A zero errCode with an empty code still counts as failure and is reported with errCode
        // 0.
        boolean success = resp.errCode == 0 && !StringUtils.isEmpty(resp.code);
        if (success) {
            callback.onWeixinAuthSuccess(resp.code);
        } else {
            // No message is passed for failures.
            callback.onAuthFailed(resp.errCode, null);
        }
        WeixinAuthHelper.notifyAuthResult(success);
    }
}

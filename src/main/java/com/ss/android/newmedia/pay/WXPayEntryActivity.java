/*
 * Transient activity that receives WeChat's pay callback intent, hands it to the current WeChat
 * session's IWXAPI for parsing, and finishes immediately. The parsed response comes back through
 * onResp, which finds the session by the response's prepay id and delivers the error code as the
 * result. For sessions marked finished, onResp also opens the stored callback URI as an activity.
 * onReq ignores incoming requests.
 */
package com.ss.android.newmedia.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.common.util.Logger;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private void dispatchIntent(Intent intent) {
        
        // ----- 微信回调 -----
        PaySession session = PaySessionManager.getInstance().getCurrentSession();
        // Only a current WeChat session supplies the IWXAPI. Without one, the intent is dropped
        // and handleIntent is not called.
        if (session != null && session instanceof WeChatPaySession) {
            WeChatPaySession weChatSession = (WeChatPaySession) session;
            IWXAPI wxApi = weChatSession.getWxApi();
            if (wxApi != null) {
                wxApi.handleIntent(intent, this);
            }
        }
    }

    private boolean bindLaunchTarget(Intent intent) {
        // Clears the URI read and write grant flags so the parsed intent does not pass this app's
        // URI permissions on to its target.
        intent.setFlags(intent.getFlags()
                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        // An intent that resolves to no activity is not launched.
        ActivityInfo target = intent.resolveActivityInfo(getPackageManager(), 0);
        if (target == null) {
            return false;
        }
        // A non-exported activity in this app's own package is refused.
        if (!target.exported && getPackageName().equals(target.packageName)) {
            return false;
        }
        // The selector is cleared and the resolved component pinned, so the launch goes to exactly
        // the activity that was checked.
        intent.setSelector(null);
        intent.setComponent(new ComponentName(target.packageName, target.name));
        return true;
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        dispatchIntent(getIntent());
        // The activity shows no UI and finishes right after dispatching.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        
    }

    @Override
    public void onResp(BaseResp resp) {
        if (Logger.debug()) {
            Log.d("WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);        
        }
        
        // 5: 微信支付回调类型
        if (resp.getType() == 5) {
            PaySession session = PaySessionManager.getInstance().getCurrentSession();
            if (resp instanceof PayResp) {
                PayResp payResp = (PayResp)resp;
                // For a PayResp, the session is looked up by its prepay id, replacing the
                // current-session fallback. The result is null when the id is unknown.
                session = PaySessionManager.getInstance().getSession(payResp.prepayId);
            }
            if (session != null) {
                // errCode is passed as a decimal string, which WeChatPaySession maps to 0, -1 or
                // -2. dispatchResult also ends the session.
                session.dispatchResult(String.valueOf(resp.errCode));
                
                if (session instanceof WeChatPaySession) {
                    WeChatPaySession weChatSession = (WeChatPaySession) session;
                    // Only sessions flagged through setFinished(true), as WXPayService does, open
                    // the callback URI after the result.
                    if (weChatSession.isFinished()) {
                        try {
                            String callbackUrl = weChatSession.getCallbackUrl();
                            if (!TextUtils.isEmpty(callbackUrl)) {
                                // The callback URL is parsed as an intent: URI. Any parse or
                                // launch exception is swallowed.
                                Intent intent = Intent.parseUri(callbackUrl, Intent.URI_INTENT_SCHEME);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (bindLaunchTarget(intent)) {
                                    startActivity(intent);
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
    }
}

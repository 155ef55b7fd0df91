/*
 * Short-lived activity that receives WeChat SDK callbacks. onCreate builds an IWXAPI from the
 * configured app key, passes the launching intent to it with this activity as event handler, and
 * finishes. For a type 1 response that is a SendAuth.Resp, onResp registers this activity as an
 * auth listener on SpipeDataManager and hands the response to WeixinAuthManager. onUpdated later
 * unregisters the listener and shows the message as a toast on failure.
 */
package com.ss.android.sdk.activity;

import android.os.Bundle;

import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.sdk.app.OnListUpdateListener;
import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.sdk.auth.WeixinAuthManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends StatefulBaseActivity implements
        OnListUpdateListener, IWXAPIEventHandler {
    /**
     * Callback handed to WeixinAuthManager with every auth response. It is created once per
     * activity instance.
     */
    WeixinAuthManager.AuthCallback authListener = new WeixinAuthCallback(this);

    @Override
    public void onUpdated(boolean succ, int message) {
        SpipeDataManager.getInstance().removeAuthListener(this);
        // The toast appears only on failure and only while the activity is still active. In every
        // case the listener has already been removed.
        if (!succ && isActive()) {
            ViewUtils.showToast(this, message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig settings = AppConfig.getInstance();
        IWXAPI iwxapi = null;
        String wxAppKey = settings.getAppKey();
        // With an empty app key no API object is created and the intent is not handled, but the
        // activity still finishes below.
        if (!StringUtils.isEmpty(wxAppKey)) {
            iwxapi = WXAPIFactory.createWXAPI(this, wxAppKey, true);
        }

        if (iwxapi != null) {
            iwxapi.handleIntent(getIntent(), this);
        }

        finish();
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only type 1 responses that are SendAuth.Resp objects are processed; every other response
        // is dropped.
        if (1 == resp.getType()) {
            if (resp instanceof SendAuth.Resp) {
                SpipeDataManager.getInstance().addAuthListener(this);
                WeixinAuthManager.handleAuthResponse((SendAuth.Resp) resp, authListener);
                finish();
            }
        }
    }
}

// Stand-in for the IWXAPI the WeChat SDK hands out (com.tencent.mm.sdk.openapi). It plays WeChat
// installed, with a person who agrees: a sign-in gets an auth code made from the request, a share
// is reported sent, and a WeChat Pay order is answered unpaid (WXAPIFactory.payErrCode). Like
// WeChat it answers by starting the app's <package>.wxapi.WXEntryActivity (WXPayEntryActivity for
// payments) with the answer in the intent, which that activity's handleIntent call reads back.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

final class StandInWXAPI implements IWXAPI {
    private static final String KEY_TYPE = "standin_wx_type";
    private static final String KEY_ERR_CODE = "standin_wx_err_code";
    private static final String KEY_TRANSACTION = "standin_wx_transaction";
    private static final String KEY_CODE = "standin_wx_code";
    private static final String KEY_STATE = "standin_wx_state";
    private static final String KEY_PREPAY_ID = "standin_wx_prepay_id";

    private final Context context;
    private String appId;

    StandInWXAPI(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        // This is always true here, whereas the WeChat SDK checks whether the WeChat app is really
        // installed.
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (context == null || req == null) {
            return false;
        }
        Intent answer = new Intent();
        String entry = ".wxapi.WXEntryActivity";
        answer.putExtra(KEY_TYPE, req.getType());
        answer.putExtra(KEY_TRANSACTION, req.transaction);
        if (req instanceof SendAuth.Req) {
            SendAuth.Req auth = (SendAuth.Req) req;
            answer.putExtra(KEY_ERR_CODE, 0);
            answer.putExtra(KEY_CODE, "code_" + Integer.toHexString((appId + "|" + auth.scope + "|" + auth.state).hashCode()));
            answer.putExtra(KEY_STATE, auth.state);
        } else if (req instanceof SendMessageToWX.Req) {
            answer.putExtra(KEY_ERR_CODE, 0);
        } else if (req instanceof PayReq) {
            entry = ".wxapi.WXPayEntryActivity";
            answer.putExtra(KEY_ERR_CODE, WXAPIFactory.payErrCode);
            answer.putExtra(KEY_PREPAY_ID, ((PayReq) req).prepayId);
        } else {
            return false;
        }
        answer.setClassName(context.getPackageName(), context.getPackageName() + entry);
        answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(answer);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra(KEY_TYPE)) {
            return false;
        }
        BaseResp resp;
        switch (intent.getIntExtra(KEY_TYPE, 0)) {
            case SendAuth.TYPE:
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(KEY_CODE);
                auth.state = intent.getStringExtra(KEY_STATE);
                resp = auth;
                break;
            case SendMessageToWX.TYPE:
                resp = new SendMessageToWX.Resp();
                break;
            case PayReq.TYPE:
                PayResp pay = new PayResp();
                pay.prepayId = intent.getStringExtra(KEY_PREPAY_ID);
                resp = pay;
                break;
            default:
                return false;
        }
        resp.errCode = intent.getIntExtra(KEY_ERR_CODE, 0);
        resp.transaction = intent.getStringExtra(KEY_TRANSACTION);
        handler.onResp(resp);
        return true;
    }
}

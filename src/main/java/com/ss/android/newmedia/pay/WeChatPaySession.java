/*
 * Runs one WeChat payment. doPay builds a PayReq from PayInfo and hands it to the IWXAPI. The
 * outcome later arrives through WXPayEntryActivity as an errCode string, which handleResult maps
 * to a callback code. The finished flag and callback URL are extra state that WXPayEntryActivity
 * reads after the result. The prepay id is the key under which PaySessionManager finds this
 * session.
 */
package com.ss.android.newmedia.pay;

import com.ss.android.newmedia.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 微信支付会话
 */
class WeChatPaySession extends PaySessionBase {
    
    private boolean finished = false;
    private String callbackUrl = null;

    private IWXAPI wxApi;

    WeChatPaySession(IWXAPI wxApi, PayInfo payInfo, PayCallback callback) {
        super(payInfo, callback);
        this.wxApi = wxApi;
    }

    @Override
    protected void doPay() throws PayException {
        final PayReq req = new PayReq();
        req.appId = info.appId;
        req.partnerId = info.partnerId;
        req.prepayId = info.prepayId;
        req.nonceStr = info.nonceStr;
        req.timeStamp = info.timeStamp;
        // packageValue is the fixed "Sign=WXPay" literal, not the package value parsed into
        // PayInfo.
        req.packageValue = "Sign=WXPay";
        req.sign = info.sign;
        // A false return from sendReq becomes a PayException, which start turns into ending the
        // session before rethrowing.
        if (!wxApi.sendReq(req)) {
            throw new PayException(R.string.error_pay);
        }
    }

    @Override
    protected void handleResult(String result, PayCallback callback) {
        // "0" gives 0, "-2" gives -1 and anything else gives -2, the same three codes
        // AliPaySession reports. The raw string is always passed as the message.
        if ("0".equals(result)) {
            callback.onResult(0, result);
        } else if ("-2".equals(result)) {
            callback.onResult(-1, result);
        } else {
            callback.onResult(-2, result);
        }
    }

    public void setFinished(boolean isFinished) {
        this.finished = isFinished;
    }
    
    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }
    
    public boolean isFinished() {
        return finished;
    }
    
    public String getCallbackUrl() {
        return callbackUrl;
    }
    
    public IWXAPI getWxApi() {
        return wxApi;
    }
    
    public String getPrepayId() {
        return info != null ? info.prepayId : null;
    }
}

// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi). No WeChat app is here:
// the IWXAPI it makes answers as WeChat would when it is installed and the person agrees (see
// StandInWXAPI). A WeChat Pay order is answered unpaid unless a test's own call says otherwise.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
    /** errCode of the answer to a PayReq: -2, the person left without paying. */
    static volatile int payErrCode = -2;

    private WXAPIFactory() {
    }

    /**
     * checkSignature is ignored and no WeChat signature is verified, unlike in the SDK.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInWXAPI(context, appId);
    }

    /** For tests only: the errCode later PayReq answers carry (0 paid, -2 cancelled). */
    public static void setPayResultForTest(int errCode) {
        payErrCode = errCode;
    }
}

/*
 * Receives the pay result posted by AliPayTask on the looper it was built with, which is the main
 * looper in AliPaySession. Non-null results are forwarded to the session's dispatchResult.
 */
package com.ss.android.newmedia.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class AliPayHandler extends Handler {

    final AliPaySession session;
    
    AliPayHandler(AliPaySession session, Looper looper) {
        super(looper);
        this.session = session;
    }
    
    @Override
    public void handleMessage(Message msg) {
        String result = (String) msg.obj;
        if (result != null) {
            session.dispatchResult(result);
        }
    }
}

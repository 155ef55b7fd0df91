/*
 * Background thread that calls the Alipay SDK's blocking pay with the signed order string. It
 * posts the result string, or an empty string if an exception occurs, to the session's handler as
 * message 0.
 */
package com.ss.android.newmedia.pay;

import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.ss.android.common.util.Logger;
import com.ss.android.common.ApiThread;

class AliPayTask extends ApiThread {

    final AliPaySession session;
    
    AliPayTask(AliPaySession session) {
        this.session = session;
    }
    
    @Override
    public void run() {
        // If the activity is already gone, the thread exits without posting, and no result reaches
        // the session.
        if (session.activityRef.get() == null) {
            return;
        }
        try {
            PayTask aliPay = new PayTask(session.activityRef.get());
            // The order is orderInfo followed by &sign="..."&sign_type="...", with the sign and
            // sign type wrapped in double quotes.
            String order = String.format("%s&sign=\"%s\"&sign_type=\"%s\"",
                    session.info.orderInfo, session.info.sign, session.info.signType);
            String result = aliPay.pay(order);
            if (Logger.debug()) {
                Logger.d("AliPay", "result = " + result);
            }
            Message.obtain(session.handler, 0, result).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            Message.obtain(session.handler, 0, "").sendToTarget();
        }
    }
    
}

// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app). No payment is made: pay() answers
// that the order was left unpaid (resultStatus 6001, cancelled by the person), unless a test's own
// call to setResultForTest gives another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String UNPAID = "resultStatus={6001};memo={unpaid};result={}";

    private static volatile String result = UNPAID;

    public PayTask(Activity activity) {
    }

    /** Pays the signed order; returns the result line, resultStatus={...};memo={...};result={...}. */
    public String pay(String orderInfo) {
        // Ignores orderInfo and returns at once; Alipay's runs the payment, blocking till done.
        return result;
    }

    /** For tests only: the result line later pay() calls return; null goes back to unpaid. */
    public static void setResultForTest(String resultLine) {
        result = resultLine != null ? resultLine : UNPAID;
    }
}

/*
 * Checked payment failure that carries a string resource id for the message to show. WXPayService
 * shows a toast only when the id is positive.
 */
package com.ss.android.newmedia.pay;

public class PayException extends Exception {

    private static final long serialVersionUID = 2553530176596096710L;
    
    private int mErrResId;
    
    public PayException (int errorResId) {
        mErrResId = errorResId;
    }
    
    public int getErrResId () {
        return mErrResId;
    }
}

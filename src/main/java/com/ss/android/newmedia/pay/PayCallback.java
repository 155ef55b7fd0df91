/*
 * Callback through which a payment reports how it ended.
 */
package com.ss.android.newmedia.pay;

/**
 * Gets a payment's outcome: 0 paid, -1 cancelled, -2 failed, with the payment app's raw result.
 */
public interface PayCallback {
    void onResult(int resultCode, String message);
}

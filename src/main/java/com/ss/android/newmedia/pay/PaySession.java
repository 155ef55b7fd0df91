/*
 * Interface for a single payment run, started then fed its result.
 */
package com.ss.android.newmedia.pay;

/**
 * One payment: started once, then given the payment app's result.
 */
public interface PaySession {
    void start() throws PayException;

    void dispatchResult(String result);
}

/*
 * Exception for an unsupported pay method; it passes 0 to PayException, where the WeChat variant
 * passes a string resource id.
 */
package com.ss.android.newmedia.pay;

/**
 * The payment asks for a way of paying this app does not offer.
 */
public class UnsupportedPayException extends PayException {
    private static final long serialVersionUID = 1L;

    public UnsupportedPayException() {
        super(0);
    }
}

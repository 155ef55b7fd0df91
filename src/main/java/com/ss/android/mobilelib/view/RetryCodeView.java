/*
 * Adds success and failure of the send-code step to BaseView's callbacks.
 */
package com.ss.android.mobilelib.view;

/**
 * A screen that asks for a code to be sent to a number and moves on once it is sent.
 */
public interface RetryCodeView extends BaseView {
    void onNextSuccess();

    void onNextFailed();
}

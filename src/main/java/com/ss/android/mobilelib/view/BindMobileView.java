/*
 * Adds a code-sent notice and a resend countdown to BaseView's callbacks.
 */
package com.ss.android.mobilelib.view;

/**
 * A screen that acts on the number already saved, with a resend button driven by a countdown.
 */
public interface BindMobileView extends BaseView {
    void onCodeSent();

    void startCountdown();
}

/*
 * Registration screen with RetryCodeView's next-step callbacks plus onAccountExists.
 */
package com.ss.android.mobilelib.view;

public interface RegisterView extends RetryCodeView {
    /**
     * The number already has an account.
     */
    void onAccountExists(String mobile);
}

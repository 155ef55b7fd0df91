/*
 * Screen told of sign-in success with the account, or of failure, after a reset.
 */
package com.ss.android.mobilelib.view;

import com.ss.android.sdk.app.AccountSyncThread;

public interface ResetPasswordView extends BindMobileView {
    void onLoginSuccess(AccountSyncThread.AccountCallback account);

    void onLoginFailed();
}

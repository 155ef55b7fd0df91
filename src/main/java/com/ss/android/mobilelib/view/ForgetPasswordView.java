/*
 * Password recovery screen; on success it receives the signed-in account callback.
 */
package com.ss.android.mobilelib.view;

import com.ss.android.sdk.app.AccountSyncThread;

public interface ForgetPasswordView extends BindMobileView {
    void onPasswordReset(AccountSyncThread.AccountCallback account);

    void onResetFailed();
}

/*
 * Login screen, told of success with the account or of failure with a message.
 */
package com.ss.android.mobilelib.view;

import com.ss.android.sdk.app.AccountSyncThread;

public interface LoginView extends BaseView {
    void onLoginSuccess(AccountSyncThread.AccountCallback account);

    void onLoginError(String message);
}

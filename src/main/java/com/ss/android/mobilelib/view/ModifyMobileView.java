/*
 * Screen told whether a change succeeded or failed, with a resend countdown.
 */
package com.ss.android.mobilelib.view;

public interface ModifyMobileView extends BindMobileView {
    void onChangeSuccess();

    void onChangeFailed();
}

/*
 * Screen for binding a number, told whether binding succeeded or failed.
 */
package com.ss.android.mobilelib.view;

public interface ChangeMobileView extends BindMobileView {
    void onBindSuccess();

    void onBindFailed();
}

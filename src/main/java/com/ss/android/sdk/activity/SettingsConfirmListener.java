/*
 * Dialog button handler that records agreement to the protocol by calling setAgreeProtocol(true)
 * on the AppConfig instance. It ignores the dialog and the button index, and it neither dismisses
 * nor finishes anything.
 */
package com.ss.android.sdk.activity;

import android.content.DialogInterface;

import com.ss.android.newmedia.AppConfig;

class SettingsConfirmListener implements DialogInterface.OnClickListener {

    final BaseSplashActivity activity;
    final AppConfig settings;

    SettingsConfirmListener(BaseSplashActivity activity, AppConfig settings) {
        this.activity = activity;
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        settings.setAgreeProtocol(Boolean.valueOf(true));
    }
}

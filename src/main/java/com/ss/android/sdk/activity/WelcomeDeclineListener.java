/*
 * Deny button of the push-notification dialog: it stores notifications as disabled in AppConfig.
 * The dialog then closes, and WelcomeDismissListener continues the splash flow.
 */
package com.ss.android.sdk.activity;

import android.content.DialogInterface;

import com.ss.android.newmedia.AppConfig;

class WelcomeDeclineListener implements DialogInterface.OnClickListener {
    final BaseSplashActivity activity;
    final AppConfig settings;

    WelcomeDeclineListener(BaseSplashActivity activity, AppConfig settings) {
        this.activity = activity;
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        settings.setNotifyEnabled(Boolean.valueOf(false));
    }

}

/*
 * Runs whenever the push-notification dialog closes: it records that the prompt was handled, in
 * both the activity flag and AppConfig, sets up ads once, then moves on to the ad or the next
 * screen.
 */
package com.ss.android.sdk.activity;

import android.content.DialogInterface;

import com.ss.android.newmedia.AppConfig;

class WelcomeDismissListener implements DialogInterface.OnDismissListener {
    final BaseSplashActivity activity;

    WelcomeDismissListener(BaseSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.notifyDisabled = true;
        AppConfig.setConfirmPush(activity.getApplicationContext(), activity.notifyDisabled);
        activity.initializeAds();
        activity.showAdOrNext();
    }

}

/*
 * On dialog dismissal, finishes the splash activity unless activity.welcomeAccepted is already
 * true, so a dismissal without acceptance closes the activity.
 */
package com.ss.android.sdk.activity;

import android.content.DialogInterface;

class DismissFinishListener implements DialogInterface.OnDismissListener {

    final BaseSplashActivity activity;

    DismissFinishListener(BaseSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!activity.welcomeAccepted) {
            activity.finish();
        }
    }
}

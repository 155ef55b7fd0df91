/*
 * Welcome-dialog callback for launches from a widget. Accepting marks the welcome accepted, passes
 * the saved action and extras to the registered SplashLaunchHandler if it still exists, and
 * finishes; declining only finishes, so no ad is shown.
 */
package com.ss.android.sdk.activity;

import android.os.Bundle;

class WidgetActionCallback implements BaseSplashActivity.SplashResultCallback {
    final BaseSplashActivity activity;
    final String action;
    final Bundle extras;

    WidgetActionCallback(BaseSplashActivity activity, String action, Bundle extras) {
        this.activity = activity;
        this.action = action;
        this.extras = extras;
    }

    @Override
    public void onProceed() {
        activity.acceptWelcome();
        if (BaseSplashActivity.launchHandler != null && BaseSplashActivity.launchHandler.get() != null) {
            BaseSplashActivity.launchHandler.get().onAction(activity.getApplicationContext(), action, extras);
        }
        activity.finish();
    }

    @Override
    public void onCancel() {
        activity.finish();
    }

}

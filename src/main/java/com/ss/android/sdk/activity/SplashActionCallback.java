/*
 * Result callback for the welcome step. Proceeding first accepts the welcome. It then either
 * initializes ads and moves on to the ad or next screen when notifyDisabled is set, or opens the
 * notification dialog first. Cancelling finishes the activity.
 */
package com.ss.android.sdk.activity;

class SplashActionCallback implements BaseSplashActivity.SplashResultCallback {

    final BaseSplashActivity activity;

    SplashActionCallback(BaseSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProceed() {
        activity.acceptWelcome();
        if (activity.notifyDisabled) {
            activity.initializeAds();
            activity.showAdOrNext();
        } else {
            activity.showNotifyDialog();
        }
    }

    @Override
    public void onCancel() {
        activity.finish();
    }
}

/*
 * Forwards both callbacks of the implemented interface to finishWaitIfReady, which leaves a loaded
 * ad or marks the wait expired.
 */
package com.ss.android.sdk.activity;

class SplashGifCallback implements pl.droidsonroids.gif.h {
    final BaseSplashActivity activity;

    SplashGifCallback(BaseSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        activity.finishWaitIfReady();
    }

    @Override
    public void b() {
        activity.finishWaitIfReady();
    }

}

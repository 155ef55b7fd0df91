/*
 * Both methods of the listener interface, a and b, call SplashAdActivity.onGifEnd, so either
 * callback leads to the same handling.
 */
package com.ss.android.sdk.activity;

class SplashGifListener implements pl.droidsonroids.gif.h {
    SplashGifListener(SplashAdActivity activity) {
        this.activity = activity;
    }

    final SplashAdActivity activity;

    @Override
    public void a() {
        activity.onGifEnd();
    }

    @Override
    public void b() {
        activity.onGifEnd();
    }
}

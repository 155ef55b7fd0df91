/*
 * Runnable that, when run, marks the activity's instant ad load as timed out, sends message 102 to
 * its handler at once, and logs the time when debug logging is on.
 */
package com.ss.android.sdk.activity;

import com.ss.android.common.util.Logger;

class InstantAdTimeoutTask implements Runnable {
    final SplashAdActivity activity;

    InstantAdTimeoutTask(SplashAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.timedOut = true;
        activity.handler
            .sendEmptyMessage(102);
        if (Logger.debug()) {
            Logger.e("instantAd", "load instant ad timeout " + System.currentTimeMillis());
        }
    }
}

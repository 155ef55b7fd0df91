/*
 * Runnable that stops waiting for an instant splash ad. It sets the activity's gifDone flag, posts
 * message 102 to the activity handler, and logs the timeout when debug logging is on.
 */
package com.ss.android.sdk.activity;

import com.ss.android.common.util.Logger;

class AdLoadTimeoutTask implements Runnable {

    final BaseSplashActivity activity;

    AdLoadTimeoutTask(BaseSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.gifDone = true;
        activity.handler.sendEmptyMessage(102);
        if (Logger.debug()) {
            Logger.e("instantAd", "load instant ad timeout " + System.currentTimeMillis());
        }
    }
}

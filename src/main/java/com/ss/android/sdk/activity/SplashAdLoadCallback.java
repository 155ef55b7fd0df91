/*
 * Handles the instant ad load result for the splash screen. A result that arrives after gifDone is
 * set is ignored. Otherwise the pending timeout task is removed from the handler and the ad is
 * displayed. Message 102 is posted when no ad came back or when displayAd returns false.
 */
package com.ss.android.sdk.activity;

import com.ss.android.newmedia.ad.api.InstantAdCallbacks;
import com.ss.android.newmedia.ad.api.InstantAdResult;

class SplashAdLoadCallback implements InstantAdCallbacks.ResultListener {

    final BaseSplashActivity activity;

    SplashAdLoadCallback(BaseSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean gotAd, InstantAdResult result) {
        // gifDone is already set once the wait has been abandoned, so a late result must not
        // display an ad.
        if (activity.gifDone) {
            return;
        }
        // Removing the timeout here keeps the pending timeout task from running after this result
        // has been handled.
        activity.handler.removeCallbacks(activity.timeoutTask);
        if (gotAd) {
            Boolean[] shown = new Boolean[1];
            shown[0] = false;
            if (!activity.displayAd(result)) {
                activity.handler.sendEmptyMessage(102);
            }
        } else {
            activity.handler.sendEmptyMessage(102);
        }
    }
}

/*
 * Receives the instant-ad load result for the splash screen and either shows the ad or posts
 * message 102 to the activity's handler.
 */
package com.ss.android.sdk.activity;

import com.ss.android.newmedia.ad.api.InstantAdCallbacks;
import com.ss.android.newmedia.ad.api.InstantAdResult;

class SplashAdLoadListener implements InstantAdCallbacks.ResultListener {
    SplashAdLoadListener(SplashAdActivity activity) {
        this.activity = activity;
    }

    final SplashAdActivity activity;

    @Override
    public void onResult(boolean success, InstantAdResult result) {
        // Results that arrive after timedOut is set are ignored entirely.
        if (!activity.timedOut) {
            // Removes the pending timeout so it cannot also fire. A failed load and a
            // showInstantAd that returns false both post 102.
            activity.handler.removeCallbacks(activity.timeoutRunnable);
            if (success) {
                boolean ret = false;
                if (!ret && !activity.showInstantAd(result)) {
                    activity.handler.sendEmptyMessage(102);
                }
            } else {
                activity.handler.sendEmptyMessage(102);
            }
        }
    }

}

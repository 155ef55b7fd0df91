/*
 * Click handler for the skip button that hands its ad to the activity's skipAd, which logs the
 * skip and leaves the ad.
 */
package com.ss.android.sdk.activity;

import android.view.View;

import com.ss.android.newmedia.ad.AdManager.ImageAd;

class AdSkipListener implements View.OnClickListener {
    final BaseSplashActivity activity;
    final ImageAd adInfo;

    AdSkipListener(BaseSplashActivity activity, ImageAd adInfo) {
        this.activity = activity;
        this.adInfo = adInfo;
    }

    @Override
    public void onClick(View v) {
        activity.skipAd(adInfo);
    }

}

/*
 * Click handler for the ad's click button: it passes its ad to onAdClicked with fromImage false,
 * so the click is logged as area 1.
 */
package com.ss.android.sdk.activity;

import android.view.View;

import com.ss.android.newmedia.ad.AdManager.ImageAd;

class AdClickListener implements View.OnClickListener {
    final BaseSplashActivity activity;
    final ImageAd adInfo;

    AdClickListener(BaseSplashActivity activity, ImageAd adInfo) {
        this.activity = activity;
        this.adInfo = adInfo;
    }

    @Override
    public void onClick(View v) {
        activity.onAdClicked(adInfo, false);
    }

}

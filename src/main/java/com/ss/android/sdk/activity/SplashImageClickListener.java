/*
 * Click handler on the splash image itself; it calls onAdClicked with fromImage true, so the click
 * is logged as area 0.
 */
package com.ss.android.sdk.activity;

import android.view.View;

import com.ss.android.newmedia.ad.AdManager.ImageAd;

class SplashImageClickListener implements View.OnClickListener {
    final BaseSplashActivity activity;
    final ImageAd adInfo;

    SplashImageClickListener(BaseSplashActivity activity, ImageAd adInfo) {
        this.activity = activity;
        this.adInfo = adInfo;
    }

    @Override
    public void onClick(View v) {
        activity.onAdClicked(adInfo, true);
    }

}

/*
 * Click handler for a SplashAd: it passes the ad fixed at construction and false to
 * SplashAdActivity.onAdClick, while the download variant passes true.
 */
package com.ss.android.sdk.activity;

import android.view.View;

import com.ss.android.newmedia.ad.AdManager;

class SplashAdClickListener implements View.OnClickListener {
    SplashAdClickListener(SplashAdActivity activity, AdManager.SplashAd ad) {
        this.activity = activity;
        this.ad = ad;
    }

    final SplashAdActivity activity;
    final AdManager.SplashAd ad;

    @Override
    public void onClick(View v) {
        activity.onAdClick(ad, false);
    }

}

/*
 * Skip-button handler for a SplashAd: each click passes the ad fixed at construction to
 * SplashAdActivity.onAdSkip.
 */
package com.ss.android.sdk.activity;

import android.view.View;

import com.ss.android.newmedia.ad.AdManager;

class SplashAdSkipListener implements View.OnClickListener {
    SplashAdSkipListener(SplashAdActivity activity, AdManager.SplashAd ad) {
        this.activity = activity;
        this.ad = ad;
    }

    final SplashAdActivity activity;
    final AdManager.SplashAd ad;

    @Override
    public void onClick(View v) {
        activity.onAdSkip(ad);
    }

}

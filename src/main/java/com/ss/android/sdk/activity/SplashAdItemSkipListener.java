/*
 * Skip-button handler for an ImageAd: each click passes the ad fixed at construction to
 * SplashAdActivity.onAdSkip, and the clicked view is not used.
 */
package com.ss.android.sdk.activity;

import android.view.View;

import com.ss.android.newmedia.ad.AdManager;

class SplashAdItemSkipListener implements View.OnClickListener {
    SplashAdItemSkipListener(SplashAdActivity activity, AdManager.ImageAd ad) {
        this.activity = activity;
        this.ad = ad;
    }

    final SplashAdActivity activity;
    final AdManager.ImageAd ad;

    @Override
    public void onClick(View v) {
        activity.onAdSkip(ad);
    }

}

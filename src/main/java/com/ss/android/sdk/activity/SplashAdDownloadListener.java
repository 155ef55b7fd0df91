/*
 * Download-button variant of the SplashAd click: it calls onAdClick with its ad and true, where
 * the plain click listener passes false.
 */
package com.ss.android.sdk.activity;

import android.view.View;

import com.ss.android.newmedia.ad.AdManager;

class SplashAdDownloadListener implements View.OnClickListener {
    SplashAdDownloadListener(SplashAdActivity activity, AdManager.SplashAd ad) {
        this.activity = activity;
        this.ad = ad;
    }

    final SplashAdActivity activity;
    final AdManager.SplashAd ad;

    @Override
    public void onClick(View v) {
        activity.onAdClick(ad, true);
    }

}

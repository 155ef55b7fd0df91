/*
 * ImageAd download-button handler: it sends clicks to onAdClick with the bound image ad and true,
 * the flag the plain item listener leaves false.
 */
package com.ss.android.sdk.activity;

import android.view.View;

import com.ss.android.newmedia.ad.AdManager;

class SplashAdItemDownloadListener implements View.OnClickListener {
    SplashAdItemDownloadListener(SplashAdActivity activity, AdManager.ImageAd ad) {
        this.activity = activity;
        this.ad = ad;
    }

    final SplashAdActivity activity;
    final AdManager.ImageAd ad;

    @Override
    public void onClick(View v) {
        activity.onAdClick(ad, true);
    }

}

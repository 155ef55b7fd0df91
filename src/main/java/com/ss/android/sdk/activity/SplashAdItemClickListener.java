/*
 * ImageAd counterpart of SplashAdClickListener: it sends clicks to onAdClick with the bound image
 * ad and false, unlike the item download variant.
 */
package com.ss.android.sdk.activity;

import android.view.View;

import com.ss.android.newmedia.ad.AdManager;

class SplashAdItemClickListener implements View.OnClickListener {
    SplashAdItemClickListener(SplashAdActivity activity, AdManager.ImageAd ad) {
        this.activity = activity;
        this.ad = ad;
    }

    final SplashAdActivity activity;
    final AdManager.ImageAd ad;

    @Override
    public void onClick(View v) {
        activity.onAdClick(ad, false);
    }

}

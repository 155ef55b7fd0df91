/*
 * Cancel button of the splash download dialog: it posts message 103 to the activity's handler, the
 * same message the confirm button posts. It then logs download_cancel under splash_ad with the ad
 * id and the extras given at construction.
 */
package com.ss.android.sdk.activity;

import android.content.DialogInterface;

import com.ss.android.common.event.EventLogger;
import com.ss.android.newmedia.ad.AdManager;

import org.json.JSONObject;

class SplashDownloadCancelListener implements DialogInterface.OnClickListener {
    SplashDownloadCancelListener(SplashAdActivity activity, AdManager.ImageAd ad, JSONObject extras) {
        this.activity = activity;
        this.ad = ad;
        this.extras = extras;
    }

    final SplashAdActivity activity;
    final AdManager.ImageAd ad;
    final JSONObject extras;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.handler.sendEmptyMessage(103);
        EventLogger.onEvent(activity, "splash_ad", "download_cancel", ad.adId, 0, extras);
    }
}

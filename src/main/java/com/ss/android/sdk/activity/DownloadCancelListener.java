/*
 * Negative-button handler for the splash ad download prompt. It posts message 102 to the activity
 * handler, then logs a splash_ad download_cancel event with the ad's id, a value of 0 and the
 * supplied extra JSON.
 */
package com.ss.android.sdk.activity;

import android.content.DialogInterface;

import com.ss.android.common.event.EventLogger;
import com.ss.android.newmedia.ad.AdManager;

import org.json.JSONObject;

class DownloadCancelListener implements DialogInterface.OnClickListener {

    final BaseSplashActivity activity;
    final AdManager.ImageAd item;
    final JSONObject json;

    DownloadCancelListener(BaseSplashActivity activity, AdManager.ImageAd item, JSONObject json) {
        this.activity = activity;
        this.item = item;
        this.json = json;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.handler.sendEmptyMessage(102);
        EventLogger.onEvent(activity, "splash_ad", "download_cancel",
                item.adId, 0L, json);
    }
}

/*
 * Positive-button handler for the splash ad download prompt. It starts a download of the ad's
 * downloadUrl under its appName, posts message 102 to the activity handler, then logs a splash_ad
 * download_confirm event with the ad id and extra JSON.
 */
package com.ss.android.sdk.activity;

import android.content.DialogInterface;

import com.ss.android.common.event.EventLogger;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.newmedia.ad.AdManager;

import org.json.JSONObject;

class DownloadConfirmListener implements DialogInterface.OnClickListener {

    final BaseSplashActivity activity;
    final AdManager.ImageAd item;
    final JSONObject json;

    DownloadConfirmListener(BaseSplashActivity activity, AdManager.ImageAd item, JSONObject json) {
        this.activity = activity;
        this.item = item;
        this.json = json;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The download is requested before message 102 is posted and before the event is logged.
        UrlUtils.startDownload(item.downloadUrl, item.appName, activity, true, null);
        activity.handler.sendEmptyMessage(102);
        EventLogger.onEvent(activity, "splash_ad", "download_confirm",
                item.adId, 0L, json);
    }
}

/*
 * Confirm button of the splash download dialog: it starts the ad's download, posts message 103
 * exactly as the cancel button does, then logs download_confirm under splash_ad.
 */
package com.ss.android.sdk.activity;

import android.content.DialogInterface;

import com.ss.android.common.event.EventLogger;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.newmedia.ad.AdManager;

import org.json.JSONException;
import org.json.JSONObject;

class SplashDownloadConfirmListener implements DialogInterface.OnClickListener {
    SplashDownloadConfirmListener(SplashAdActivity activity, AdManager.ImageAd ad, JSONObject extras) {
        this.activity = activity;
        this.ad = ad;
        this.extras = extras;
    }

    final SplashAdActivity activity;
    final AdManager.ImageAd ad;
    final JSONObject extras;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The download payload is label splash_ad plus url and ad_id under ext_json. The
        // constructor's extras go only to the event log, not to the download.
        JSONObject json = new JSONObject();
        JSONObject jsExtras = new JSONObject();
        // If a put throws, the exception is swallowed and the download still starts with the keys
        // added so far.
        try {
            jsExtras.put("url", ad.downloadUrl);
            jsExtras.put("ad_id", ad.adId);
            json.put("label", "splash_ad");
            json.put("ext_json", jsExtras);
        } catch (JSONException e) {
        }
        // The returned id is not kept, so no progress listener is registered for this download.
        UrlUtils.startDownload(ad.downloadUrl, ad.appName, activity, true, json);
        activity.handler.sendEmptyMessage(103);
        EventLogger.onEvent(activity, "splash_ad", "download_confirm", ad.adId, 0, extras);
    }
}

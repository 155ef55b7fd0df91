/*
 * Download listener for an ad's confirm dialog that turns the dialog's callbacks into analytics
 * events. onStart starts the download from the stored url and name, binds the returned download id
 * to the ad id, then logs eventLabel; onCancel and onPause both log the label "download_cancel".
 * Each event goes to eventTag and, when altEventTag is non-empty, is logged again under that tag
 * with the same value, ext value and extras. All state is final and fixed by the constructor.
 */
package com.ss.android.essay.base.feed.data;

import android.content.Context;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.newmedia.data.AdBase;
import com.ss.android.newmedia.downloads.DownloadAdHelper;

import org.json.JSONObject;

final class AdDownloadListener implements AdBase.DownloadListener {
    final long adId;
    final String altEventTag;
    /**
     * Used only to get the DownloadAdHelper instance; the other context drives the events and the
     * download.
     */
    final Context appContext;
    final Context context;
    final String name;

    /**
     * Sent as the value of every event this listener logs, next to extValue and logExtras.
     */
    final long eventValue;
    final String eventTag;
    final String eventLabel;
    final long extValue;
    final JSONObject logExtras;
    final String url;

    /**
     * Stores every argument as given, with no checks.
     */
    AdDownloadListener(String url, String name, Context context, Context appContext, long adId, String eventTag,
            String eventLabel, long eventValue, long extValue, JSONObject logExtras, String altEventTag) {
        this.url = url;
        this.name = name;
        this.context = context;
        this.appContext = appContext;
        this.adId = adId;
        this.eventTag = eventTag;
        this.eventLabel = eventLabel;
        this.eventValue = eventValue;
        this.extValue = extValue;
        this.logExtras = logExtras;
        this.altEventTag = altEventTag;
    }

    @Override
    public void onCancel() {
        EventLogger.onEvent(this.context, this.eventTag, "download_cancel", this.eventValue, this.extValue,
                this.logExtras);
        // The second tag is optional; an empty one skips the duplicate event.
        if (!StringUtils.isEmpty(this.altEventTag)) {
            EventLogger.onEvent(this.context, this.altEventTag, "download_cancel", this.eventValue, this.extValue,
                    this.logExtras);
        }
    }

    @Override
    public void onPause() {
        // Logs the same "download_cancel" label as onCancel, to both tags.
        EventLogger.onEvent(this.context, this.eventTag, "download_cancel", this.eventValue, this.extValue,
                this.logExtras);
        if (!StringUtils.isEmpty(this.altEventTag)) {
            EventLogger.onEvent(this.context, this.altEventTag, "download_cancel", this.eventValue, this.extValue,
                    this.logExtras);
        }
    }

    @Override
    public void onStart() {
        // The id returned by startDownload binds the new download to this ad in DownloadAdHelper. It
        // is bound before the start event is logged.
        long startDownload = UrlUtils.startDownload(this.url, this.name, this.context, true);
        // The helper comes from appContext, not from context.
        DownloadAdHelper.getInstance(this.appContext).bindAd(Long.valueOf(startDownload), null, String.valueOf(this.adId),
                1);
        EventLogger.onEvent(this.context, this.eventTag, this.eventLabel, this.eventValue, this.extValue,
                this.logExtras);
        if (!StringUtils.isEmpty(this.altEventTag)) {
            EventLogger.onEvent(this.context, this.altEventTag, this.eventLabel, this.eventValue, this.extValue,
                    this.logExtras);
        }
    }
}

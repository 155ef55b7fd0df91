/*
 * Static helpers that open an ad's target and log the click. openAdUrl and both deprecated legacy
 * overloads funnel into openAdUrlWithExtra, which opens http urls in the in-app
 * SimpleBrowserActivity and any other url through an ACTION_VIEW intent, then logs an event under
 * a defaulted tag and label. handleAdClick chooses between opening an installed app, downloading
 * at once, asking first through a confirm dialog with an AdDownloadListener, and falling back to
 * the web url. The ad SDK's pending-refresh flag is set before an activity launch and cleared if
 * the launch throws.
 */
package com.ss.android.essay.base.feed.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.web.SimpleBrowserActivity;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.newmedia.data.AdBase;

import org.json.JSONObject;

public class AdOpener extends AdBase {
    /**
     * Passes null to the AdBase constructor; every other member of this class is static.
     */
    protected AdOpener() {
        super(null);
    }

    public static void openAdUrl(Context context, String url, String title, long adId, int orientation,
            boolean useAnim, boolean useSwipe, String eventTag, String eventLabel, long extValue) {
        openAdUrlWithExtra(context, url, title, adId, orientation, useAnim, useSwipe, eventTag, eventLabel, null,
                extValue);
    }

    public static void openAdUrlWithExtra(Context context, String url, String title, long adId, int orientation,
            boolean useAnim, boolean useSwipe, String eventTag, String eventLabel, String logExtra, long extValue) {
        // A null context does nothing, not even logging; an empty url skips opening but still logs
        // the event.
        if (context != null) {
            if (!StringUtils.isEmpty(url)) {
                try {
                    // Set before launching and reset in the catch below, so a launch that throws,
                    // such as when no activity handles the intent, leaves the flag false.
                    AppData.initAdSdkIfNeeded().setPendingRefresh(true);
                    if (UrlUtils.isHttpUrl(url)) {
                        Intent intent = new Intent(context, SimpleBrowserActivity.class);
                        intent.putExtra("use_anim", useAnim);
                        intent.putExtra("use_swipe", useSwipe);
                        if (!StringUtils.isEmpty(title)) {
                            intent.putExtra("title", title);
                        }
                        intent.putExtra("orientation", orientation);
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);
                        // overridePendingTransition exists only on Activity, so other contexts get
                        // the default transition; it also runs only when animation or swipe was
                        // requested.
                        if ((context instanceof Activity) && (useAnim || useSwipe)) {
                            ((Activity) context).overridePendingTransition(R.anim.slide_in_right,
                                    R.anim.slide_out_left);
                        }
                    } else {
                        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    }
                } catch (Exception e) {
                    AppData.initAdSdkIfNeeded().setPendingRefresh(false);
                }
            }
            // Example: a null tag and an empty label are logged as "embeded_ad" / "click".
            if (StringUtils.isEmpty(eventTag)) {
                eventTag = "embeded_ad";
            }
            if (StringUtils.isEmpty(eventLabel)) {
                eventLabel = "click";
            }
            JSONObject jSONObject = null;
            try {
                // Extras are built only for a non-empty logExtra; otherwise, or if put throws,
                // null extras go to the logger.
                if (!StringUtils.isEmpty(logExtra)) {
                    jSONObject = new JSONObject();
                    jSONObject.put("log_extra", logExtra);
                }
            } catch (Exception e) {
                jSONObject = null;
            }
            // adId is the event value and extValue the extra value.
            EventLogger.onEvent(context, eventTag, eventLabel, adId, extValue, jSONObject);
        }
    }

    @Deprecated
    public static void openAdUrlLegacy(Context context, String url, String title, long adId, boolean useAnim,
            boolean useSwipe, long extValue) {
        openAdUrlLegacyWithTags(context, url, title, adId, useAnim, useSwipe, null, null, extValue);
    }

    @Deprecated
    public static void openAdUrlLegacyWithTags(Context context, String url, String title, long adId,
            boolean useAnim, boolean useSwipe, String eventTag, String eventLabel, long extValue) {
        // The legacy path always passes orientation 0 and no log extra.
        openAdUrl(context, url, title, adId, 0, useAnim, useSwipe, eventTag, eventLabel, extValue);
    }

    public static void handleAdClick(Context context, String openUrl, String packageName, String downloadUrl,
            String webUrl, long adId, String title, String downloadLabel, String dialogTitle, String dialogMessage,
            String altEventTag, long extValue, JSONObject jSONObject) {
        if (context != null) {
            // The click is logged before any branch, so each call with a non-null context logs at
            // least this event.
            EventLogger.onEvent(context, "embeded_ad", "click", adId, extValue, jSONObject);
            // A true result from tryOpenApp ends with an "open" event; the download and web paths
            // run only when the app could not be opened.
            if (!UrlUtils.tryOpenApp(context, openUrl, packageName)) {
                if (StringUtils.isEmpty(downloadUrl)) {
                    if (!StringUtils.isEmpty(webUrl)) {
                        // This fallback goes through openAdUrlWithExtra, which logs a second
                        // event, labelled "click" because the label is null.
                        openAdUrlLegacyWithTags(context, webUrl, title, adId, true, true, "embeded_ad", null,
                                extValue);
                    }
                } else if (StringUtils.isEmpty(dialogTitle) && StringUtils.isEmpty(dialogMessage)) {
                    UrlUtils.startDownload(downloadUrl, title, context, true);
                    EventLogger.onEvent(context, "embeded_ad", downloadLabel, adId, extValue, null);
                } else {
                    // The same context serves as both context and appContext, and adId is passed
                    // as the event value.
                    showDownloadConfirm(context, null, dialogTitle, dialogMessage, null,
                            new AdDownloadListener(downloadUrl, title, context, context, adId, "embeded_ad",
                                    downloadLabel, adId, extValue, null, altEventTag));
                }
            } else {
                EventLogger.onEvent(context, "embeded_ad", "open", adId, extValue, jSONObject);
            }
        }
    }
}

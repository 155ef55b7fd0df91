/*
 * Collects a page session's load start, load time, last error code and number of navigations from
 * WebView client callbacks, then turns them into EventLogger events when a report method is
 * called. The callbacks have to arrive before the reports, and nothing resets the state, so one
 * tracker serves one page session. Every event's extra JSON gets the track key once one has been
 * set.
 */
package com.ss.android.newmedia.app;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.ItemKey;

import org.json.JSONObject;

/**
 * Follows a browser page for the ad statistics: how its loading went, how far it was read and how
 * long it stayed. Events go under the page's label, or "wap_stat" without one, with the ad id as
 * value.
 */
public class WebViewTracker {
    private String trackKey;
    private long loadStartTime;
    /**
     * -1 means the page has not finished a load; reportLoadResult counts that as a failure.
     */
    private long loadTime = -1;
    /**
     * Last error code seen; 0 means none, and a later successful load does not clear it.
     */
    private int errorCode;
    /**
     * Counts link overrides plus history updates that are not reloads.
     */
    private int jumpCount;
    private boolean loadFinished;

    /**
     * The "track_key" parameter of the URL, or null.
     */
    public static String getTrackKey(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        try {
            // getQueryParameter throws for opaque uris such as mailto:x; every exception gives
            // null.
            return Uri.parse(url).getQueryParameter("track_key");
        } catch (Exception e) {
            return null;
        }
    }

    public void setTrackKey(String trackKey) {
        this.trackKey = trackKey;
    }

    public void onPageStarted(WebView webView, String url, boolean firstLoad, String initialUrl) {
        // The start time is set on the first page start, and set again when a first load starts
        // the initial url; later navigations leave it as is.
        if (loadStartTime == 0 || (firstLoad && url != null && url.equals(initialUrl))) {
            loadStartTime = System.currentTimeMillis();
        }
    }

    public void onPageFinished(WebView webView, String url) {
        // Only the first finish after a start counts: a start at 1000 and a finish at 1800 give a
        // loadTime of 800, and later finishes are ignored.
        if (!loadFinished && loadStartTime > 0) {
            loadFinished = true;
            loadTime = System.currentTimeMillis() - loadStartTime;
        }
    }

    public void onReceivedError(WebView webView, int errorCode, String failingUrl) {
        this.errorCode = errorCode;
    }

    public void onOverrideUrl(WebView webView, String url) {
        jumpCount++;
    }

    public void onUpdateHistory(WebView webView, String url, boolean isReload) {
        if (!isReload) {
            jumpCount++;
        }
    }

    public void reportAdClose(Activity activity, long adId) {
        // jumpCount goes in the slot where the other events pass a time or an error code.
        EventLogger.onEvent(activity, "wap_stat", "ad_close", adId, jumpCount, extra(null));
    }

    /**
     * "load_finish" with the load time, or "load_fail" with the error code.
     */
    public void reportLoadResult(Activity activity, long adId, String logExtra) {
        JSONObject json = extra(null);
        try {
            if (!StringUtils.isEmpty(logExtra)) {
                json.put("log_extra", logExtra);
            }
        } catch (Exception e) {
            // the event goes out without it
        }
        // An error wins even when the page also finished; with no error and no finish, loadTime is
        // -1 and the event is load_fail with code 0.
        if (errorCode != 0 || loadTime < 0) {
            EventLogger.onEvent(activity, "wap_stat", "load_fail", adId, errorCode, json);
        } else {
            EventLogger.onEvent(activity, "wap_stat", "load_finish", adId, loadTime, json);
        }
    }

    /**
     * "page_leave" with how much of the page was scrolled into view, in percent.
     */
    public void reportPageLeave(WebView webView, ItemKey item, long adId, String label, JSONObject extra) {
        if (webView == null) {
            return;
        }
        // getContentHeight is in CSS pixels, so it is scaled by density to compare with view
        // pixels; 1000 at density 2 gives 2000.
        int contentHeight = (int) (webView.getContentHeight() * webView.getResources().getDisplayMetrics().density);
        int seen = webView.getScrollY() + webView.getHeight();
        // scrollY 600 plus a height of 800 over 2000 gives 1400 * 100 / 2000 = 70; min caps it at
        // 100 past the bottom, and no content gives 0.
        int percent = contentHeight > 0 ? Math.min(100, seen * 100 / contentHeight) : 0;
        EventLogger.onEvent(webView.getContext(), tag(label), "page_leave", adId, percent, extra(extra));
    }

    public void reportStayTime(Activity activity, long duration, long adId, String label, JSONObject extra) {
        EventLogger.onEvent(activity, tag(label), "stay_page", adId, duration, extra(extra));
    }

    private static String tag(String label) {
        return StringUtils.isEmpty(label) ? "wap_stat" : label;
    }

    private JSONObject extra(JSONObject base) {
        // A given base object is changed in place and returned, so the caller's own JSON gains
        // track_key as well.
        JSONObject json = base != null ? base : new JSONObject();
        try {
            if (!StringUtils.isEmpty(trackKey)) {
                json.put("track_key", trackKey);
            }
        } catch (Exception e) {
            // the event goes out without it
        }
        return json;
    }
}

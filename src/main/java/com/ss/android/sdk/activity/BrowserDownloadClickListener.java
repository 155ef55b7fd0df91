/*
 * Every new download gets the same JSON payload: label "browser" plus an ext_json object holding
 * the download URL, the page URL when a WebView exists, the initial URL when the page has moved
 * away from it, and the ad id. UrlUtils.startDownload receives that payload. In the tracked path,
 * the returned id or the existing record's id is registered with DownloadDispatcher against the
 * fragment's downloadListener, and EventLogger records the click. DownloadStateUpdater fills
 * downloadInfo when a progress report for the tracked id arrives, which sends later clicks down
 * the resume branch.
 */
package com.ss.android.sdk.activity;

import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.DownloadManager;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.newmedia.downloads.DownloadDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the browser's download button. Without the in-app download manager every click starts a new untracked
 * download. Otherwise a missing record starts a tracked download, and an existing record is driven
 * through the download manager by its status.
 */
class BrowserDownloadClickListener implements View.OnClickListener {
    BrowserDownloadClickListener(BrowserFragment owner) {
        this.owner = owner;
    }

    final BrowserFragment owner;


    @Override
    public void onClick(View v) {
        // With in-app downloads disallowed, the payload is still built, but the returned id is
        // dropped, so no listener is registered and no event is logged.
        if (!AppConfig.getInstance().isInsideDownloadManagerAllowed()) {
            JSONObject json = new JSONObject();
            JSONObject jsExtras = new JSONObject();
            // A JSONException from any put is swallowed, and startDownload still runs with
            // whatever keys were added before it.
            try {
                jsExtras.put("url", owner.downloadUrl);
                String refererUrl = null;
                // Without a WebView, refererUrl stays null, so neither referer_url nor init_url is
                // written.
                if (owner.webView != null) {
                    refererUrl = owner.webView.getUrl();
                    jsExtras.put("referer_url", refererUrl);
                }
                // init_url is recorded only when the current page differs from the first one. For
                // example, initial "a" and current "b" store both, while current "a" stores only
                // referer_url.
                if (!StringUtils.isEmpty(refererUrl) && !refererUrl.equals(owner.initialUrl)) {
                    jsExtras.put("init_url", owner.initialUrl);
                }
                jsExtras.put("ad_id", ((BrowserFragment) owner).adId);
                json.put("label", "browser");
                json.put("ext_json", jsExtras);
            } catch (JSONException e) {
            }
            UrlUtils.startDownload(owner.downloadUrl, owner.downloadAppName, owner.activityContext, true, json);
        } else {
            if (((BrowserFragment) owner).downloadInfo == null) {
                JSONObject json = new JSONObject();
                JSONObject jsExtras = new JSONObject();
                try {
                    jsExtras.put("url", owner.downloadUrl);
                    String refererUrl = null;
                    if (owner.webView != null) {
                        refererUrl = owner.webView.getUrl();
                        jsExtras.put("referer_url", refererUrl);
                    }
                    if (!StringUtils.isEmpty(refererUrl) && !refererUrl.equals(owner.initialUrl)) {
                        jsExtras.put("init_url", owner.initialUrl);
                    }
                    jsExtras.put("ad_id", ((BrowserFragment) owner).adId);
                    json.put("label", "browser");
                    json.put("ext_json", jsExtras);
                } catch (JSONException e) {
                }
                // Same payload as the untracked branch, but here the returned id decides whether
                // tracking starts.
                long id = UrlUtils.startDownload(owner.downloadUrl, owner.downloadAppName, owner.activityContext, true, json);
                // A negative id or a null downloadListener skips both the dispatcher registration
                // and the click_start_detail event.
                if (id >= 0 && ((BrowserFragment) owner).downloadListener != null) {
                    DownloadDispatcher.getInstance(((BrowserFragment) owner).activityContext).registerListener(id,
                            ((BrowserFragment) owner).downloadListener, ((BrowserFragment) owner).downloadAppExtra, ((BrowserFragment) owner).appAdFrom);
                    // downloadAppExtra must be a decimal long here, or the event is not logged.
                    try {
                        EventLogger.onEvent(((BrowserFragment) owner).activityContext, ((BrowserFragment) owner).downloadAdType,
                                "click_start_detail", Long.parseLong(((BrowserFragment) owner).downloadAppExtra), 0);
                    } catch (Exception e) {
                    }
                }

            } else {
                // Drives the existing record through the download manager with its current status
                // and id before the click is logged.
                DownloadManager.resume(((BrowserFragment) owner).activityContext, ((BrowserFragment) owner).downloadInfo.status, ((BrowserFragment) owner).downloadInfo.id);
                // The try also covers Long.parseLong. A non-numeric downloadAppExtra drops the
                // event, but the listener registration below still runs because it sits outside
                // the try.
                try {
                    // Status 1 or 2 logs click_pause_detail and 4 logs click_continue_detail. Any
                    // other status logs nothing.
                    switch (((BrowserFragment) owner).downloadInfo.status) {
                        case 1:
                        case 2:
                            EventLogger.onEvent(((BrowserFragment) owner).activityContext, ((BrowserFragment) owner).downloadAdType, "click_pause_detail", Long.parseLong(((BrowserFragment) owner).downloadAppExtra), 0);
                            break;
                        case 4:
                            EventLogger.onEvent(((BrowserFragment) owner).activityContext, ((BrowserFragment) owner).downloadAdType, "click_continue_detail", Long.parseLong(((BrowserFragment) owner).downloadAppExtra), 0);
                            break;
                    }
                } catch (Exception e) {
                }
                // Registers the fragment's listener again under the existing record's id, with the
                // same extra and ad source as a new download.
                if (((BrowserFragment) owner).downloadInfo.id >= 0
                        && ((BrowserFragment) owner).downloadListener != null) {
                    DownloadDispatcher.getInstance(((BrowserFragment) owner).activityContext).registerListener(((BrowserFragment) owner).downloadInfo.id,
                            ((BrowserFragment) owner).downloadListener, ((BrowserFragment) owner).downloadAppExtra, ((BrowserFragment) owner).appAdFrom);
                }
            }

        }
    }

}

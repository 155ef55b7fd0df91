/*
 * Fetches the list of app alerts from the server and sends the has_market flag as 1 or 0. A
 * successful API response becomes a list of AlertItem parsed from its data array and is posted to
 * the caller's handler. Every other outcome ends in the single failure message: an empty body, a
 * failed API status or any exception. Each run sends exactly one of the two messages.
 */
package com.ss.android.newmedia.query;

import android.content.Context;
import android.os.Handler;

import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.newmedia.data.AlertItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the server for the alerts to show, telling it whether an app market is installed. Posts
 * 10003 with the List of AlertItem, or 10004 on failure.
 */
public class MarketCheckTask extends AbsApiThread {
    private static final String ALERT_URL = "http://api.example/service/2/app_alert/";

    private final Context context;
    private final Handler handler;
    private final boolean marketInstalled;

    public MarketCheckTask(Context context, Handler handler, boolean marketInstalled) {
        this.context = context;
        this.handler = handler;
        this.marketInstalled = marketInstalled;
    }

    @Override
    public void run() {
        try {
            StringBuilder url = new StringBuilder(ALERT_URL);
            UrlUtils.appendCommonParams(url);
            // The separator depends on whether appendCommonParams already added a query: with
            // none, "?has_market=1" is appended, otherwise "&has_market=1".
            url.append(url.indexOf("?") < 0 ? "?" : "&").append("has_market=").append(marketInstalled ? 1 : 0);
            String response = NetworkUtils.executeGet(-1, url.toString());
            if (!StringUtils.isEmpty(response)) {
                JSONObject json = new JSONObject(response);
                if (isApiSuccess(json)) {
                    List<AlertItem> items = new ArrayList<AlertItem>();
                    JSONArray data = json.optJSONArray("data");
                    // A missing data array still counts as success and posts an empty list.
                    if (data != null) {
                        for (int i = 0; i < data.length(); i++) {
                            // Entries that fromJson returns as null are skipped, so the list can
                            // be shorter than the array.
                            AlertItem item = AlertItem.fromJson(data.optJSONObject(i));
                            if (item != null) {
                                items.add(item);
                            }
                        }
                    }
                    handler.sendMessage(handler.obtainMessage(10003, items));
                    // Returning here stops the failure message below from being sent as well.
                    return;
                }
            }
        } catch (Throwable e) {
            // The mapped error code is only logged; the handler sees nothing but 10004.
            Logger.w("MarketCheckTask", "check alerts failed: " + UrlUtils.getErrorCode(context, e));
        }
        handler.sendEmptyMessage(10004);
    }
}

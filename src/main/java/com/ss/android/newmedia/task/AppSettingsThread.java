/*
 * Fetches the server settings and posts them to the caller's handler as a Result. When
 * requestDefault is set, default=1 is added to the query after the common parameters. A successful
 * API response fills the Result from the "app" and "default" objects under data. An empty body, a
 * failed status or any exception all end in the one failure message, and each run sends exactly
 * one message.
 */
package com.ss.android.newmedia.task;

import android.content.Context;
import android.os.Handler;

import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.UrlUtils;

import org.json.JSONObject;

/**
 * Fetches the server settings: "app" settings, and with requestDefault also the "default" user
 * settings. Posts 10008 with a Result, or 10009 on failure.
 */
public class AppSettingsThread extends AbsApiThread {
    private static final String SETTINGS_URL = "http://api.example/service/settings/v2/";

    /**
     * isDefault repeats the request flag; either JSON field is null when data or its key is
     * missing.
     */
    public static class Result {
        public boolean isDefault;
        public JSONObject userSettings;
        public JSONObject appSettings;
    }

    private final Context context;
    private final Handler handler;
    private final boolean requestDefault;

    public AppSettingsThread(Context context, Handler handler, boolean requestDefault) {
        this.context = context;
        this.handler = handler;
        this.requestDefault = requestDefault;
    }

    @Override
    public void run() {
        try {
            StringBuilder url = new StringBuilder(SETTINGS_URL);
            UrlUtils.appendCommonParams(url);
            if (requestDefault) {
                // The separator follows the same rule as any query: "?" when appendCommonParams
                // added none, "&" otherwise.
                url.append(url.indexOf("?") < 0 ? "?" : "&").append("default=1");
            }
            String response = NetworkUtils.executeGet(-1, url.toString());
            if (!StringUtils.isEmpty(response)) {
                JSONObject json = new JSONObject(response);
                if (isApiSuccess(json)) {
                    JSONObject data = json.optJSONObject("data");
                    Result result = new Result();
                    result.isDefault = requestDefault;
                    result.appSettings = data != null ? data.optJSONObject("app") : null;
                    // "default" is read whether or not it was requested, so userSettings may be
                    // filled even when isDefault is false.
                    result.userSettings = data != null ? data.optJSONObject("default") : null;
                    handler.sendMessage(handler.obtainMessage(10008, result));
                    // Returning here stops the failure message below from also being sent.
                    return;
                }
            }
        } catch (Throwable e) {
            Logger.w("AppSettingsThread", "fetch settings failed: " + UrlUtils.getErrorCode(context, e));
        }
        // Reached after an exception, an empty body or a failed API status.
        handler.sendEmptyMessage(10009);
    }
}

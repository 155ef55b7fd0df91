/*
 * Holds one client's JS bridge permissions, parsed from a JSON object with the string arrays
 * "call" and "info". buildKey joins host and clientId with a bar, so "a.com" and "7" give
 * "a.com|7".
 */
package com.ss.android.newmedia.app;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What a page's client may use through the JS bridge: the APIs it may call and the user info it
 * may read.
 */
public class JsConfig {
    public final List<String> callList = new ArrayList<String>();
    public final List<String> infoList = new ArrayList<String>();

    public static String buildKey(String host, String clientId) {
        return host + "|" + clientId;
    }

    /**
     * Reads the "call" and "info" arrays.
     */
    static JsConfig fromJson(JSONObject json) {
        // A missing array leaves its list empty, so the config still comes back.
        JsConfig config = new JsConfig();
        addAll(json.optJSONArray("call"), config.callList);
        addAll(json.optJSONArray("info"), config.infoList);
        return config;
    }

    private static void addAll(JSONArray array, List<String> list) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            // Empty strings are skipped; other entries are kept in their string form.
            String value = array.optString(i);
            if (value != null && value.length() > 0) {
                list.add(value);
            }
        }
    }
}

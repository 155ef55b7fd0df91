/*
 * Serializes the parameter map as one JSON string in preferences shared across processes, under
 * the key that IdMapUtils reads back.
 */
package com.ss.android.common.util;

import android.content.Context;

import java.util.Map;

/**
 * Publishes the main process's common request parameters to the app's other processes, which
 * cannot read the app log themselves.
 */
public class CommonParamsUtils {
    /**
     * Shared with IdMapUtils; changing it here alone stops the other processes from finding the
     * stored value.
     */
    static final String KEY = "common_params";

    /**
     * Stores params (as a JSON object) for IdMapUtils to read.
     */
    public static void update(Context context, Map<String, String> params) {
        if (context == null || params == null) {
            return;
        }
        // Each call replaces the whole stored object, so keys missing from params disappear.
        String json = new org.json.JSONObject(params).toString();
        MultiProcessSharedProvider.getPreferences(context).edit().putString(KEY, json).apply();
    }
}

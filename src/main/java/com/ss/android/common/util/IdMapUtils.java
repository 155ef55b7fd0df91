/*
 * Parses the JSON that CommonParamsUtils stored and copies three ids into the caller's map,
 * renaming iid to install_id.
 */
package com.ss.android.common.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Reads the ids that the main process published through CommonParamsUtils.
 */
public class IdMapUtils {

    /**
     * Puts install_id, device_id and openudid into idMap, as far as they have been published.
     */
    public static void loadIdMap(Context context, Map<String, String> idMap) throws JSONException {
        String json = MultiProcessSharedProvider.getPreferences(context).getString(CommonParamsUtils.KEY, "");
        if (StringUtils.isEmpty(json)) {
            return;
        }
        // A stored value that is not valid JSON makes this throw JSONException to the caller.
        JSONObject params = new JSONObject(json);
        // optString gives "" for a missing key, so putIfSet leaves unpublished ids out and keeps
        // any entry the map already had.
        putIfSet(idMap, "install_id", params.optString("iid"));
        putIfSet(idMap, "device_id", params.optString("device_id"));
        putIfSet(idMap, "openudid", params.optString("openudid"));
    }

    private static void putIfSet(Map<String, String> map, String key, String value) {
        if (!StringUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }
}

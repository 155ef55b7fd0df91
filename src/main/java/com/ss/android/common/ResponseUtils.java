/*
 * Interprets API reply objects. isSuccess checks the message field, and optBoolean reads a flag
 * leniently whatever JSON type the server used for it.
 */
package com.ss.android.common;

import org.json.JSONObject;

/**
 * Reading the replies of the app's API, which carry "message":"success" or "message":"error" and
 * their payload under "data".
 */
public class ResponseUtils {

    public static boolean isSuccess(JSONObject json) {
        // optString yields an empty string for a missing key, so a reply without a message, or a
        // null json, counts as failure.
        return json != null && "success".equals(json.optString("message"));
    }

    /**
     * Reads a flag that the servers send as true/false, as 1/0 or as such a string. A missing
     * key, null or anything else gives fallback.
     */
    public static boolean optBoolean(JSONObject json, String key, boolean fallback) {
        if (json == null) {
            return fallback;
        }
        Object value = json.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Decimals are truncated first, so 2.7 gives true but 0.5 becomes 0 and gives false.
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            if ("true".equalsIgnoreCase(s)) {
                return true;
            }
            if ("false".equalsIgnoreCase(s)) {
                return false;
            }
            try {
                // Trimmed digits such as " 1 " give true and "0" gives false. Text like "yes"
                // fails to parse and falls through to the fallback.
                return Integer.parseInt(s) != 0;
            } catch (NumberFormatException ignored) {
            }
        }
        return fallback;
    }
}

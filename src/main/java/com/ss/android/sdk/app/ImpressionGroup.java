/*
 * Carries one recorder's impression array together with its key, list type and session;
 * hasImpressions requires a non-empty key and a non-empty array.
 */
package com.ss.android.sdk.app;

import com.ss.android.common.util.StringUtils;

import org.json.JSONArray;

public class ImpressionGroup {
    public String key;
    public int listType;
    public JSONArray impressions;
    public long sessionId;

    public boolean hasImpressions() {
        return !StringUtils.isEmpty(key) && impressions != null && impressions.length() > 0;
    }
}

/*
 * Holds one nearby user as parsed from a JSON entry. The id comes in through the constructor;
 * parseJson fills the rest with opt lookups, so missing keys leave empty strings or zeros rather
 * than throwing.
 */
package com.ss.android.essay.base.nearby;

import org.json.JSONObject;

public class NearbyUser {
    public String avatarUrl;
    public String description;
    public int distance;
    public int gender;
    public long lastUpdate;
    public String screenName;
    public long userId;

    public NearbyUser(long userId) {
        this.userId = userId;
    }

    public void parseJson(JSONObject json) {
        this.description = json.optString("description");
        // gender falls back to 0 when absent.
        this.gender = json.optInt("gender", 0);
        this.distance = json.optInt("distance");
        // last_update is used as seconds by NearbyAdapter.formatTimeAgo.
        this.lastUpdate = json.optLong("last_update");
        this.screenName = json.optString("screen_name");
        this.avatarUrl = json.optString("avatar_url");
    }
}

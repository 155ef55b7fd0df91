/*
 * Plain message record filled from the server's JSON by LoadFeedbackTask and displayed by
 * FeedbackListAdapter.
 */
package com.ss.android.newmedia.feedback;

import org.json.JSONObject;

/**
 * One message of the feedback thread; type 1 is a reply from the app's staff, 0 the user's own.
 */
public class FeedbackItem {
    public long id;
    public int type;
    public String content;
    public String imageUrl;
    // seconds
    public long timestamp;

    /**
     * json must not be null. Missing keys give 0 for id, type and timestamp, and "" for content
     * and image_url.
     */
    static FeedbackItem fromJson(JSONObject json) {
        FeedbackItem item = new FeedbackItem();
        item.id = json.optLong("id");
        item.type = json.optInt("type");
        item.content = json.optString("content");
        item.imageUrl = json.optString("image_url");
        item.timestamp = json.optLong("timestamp");
        return item;
    }
}

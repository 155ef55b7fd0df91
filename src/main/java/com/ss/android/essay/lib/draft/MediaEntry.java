/*
 * Two paths kept as final fields and written to and read from JSON under origin_path and
 * thumbnail_path; ImageDraft and VideoDraft both build on it.
 */
package com.ss.android.essay.lib.draft;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One picked medium of a draft: the file that is published and the image shown as its thumbnail.
 */
public class MediaEntry {
    public final String originPath;
    public final String thumbnailPath;

    public MediaEntry(String originPath, String thumbnailPath) {
        this.originPath = originPath;
        this.thumbnailPath = thumbnailPath;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // JSONObject.put with a null value removes the key, so a null path is not written at all.
        json.put("origin_path", originPath);
        json.put("thumbnail_path", thumbnailPath);
        return json;
    }

    /**
     * A missing key reads back as null, the value it had before saving.
     */
    static MediaEntry fromJson(JSONObject json) {
        return new MediaEntry(json.optString("origin_path", null), json.optString("thumbnail_path", null));
    }
}

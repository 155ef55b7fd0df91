/*
 * Holds one banner parsed from server JSON; parseJson overwrites every field and replaces the
 * image with one built from the banner's own keys.
 */
package com.ss.android.newmedia.data;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One rotating banner: its image, its title, and the url saying what a tap opens ("activity:",
 * "bar:", "detail:", "download:" followed by an id, or a web address).
 */
public class BannerItem {
    public int id;
    public ImageInfo image;
    public String url;
    public String title;

    public BannerItem() {
        // The image starts with a null uri, so image is never null; its isValid is false until
        // parsed.
        image = new ImageInfo(null, null);
    }

    /**
     * Reads "id", "action", "tip" and the image's "url", "url_list", "img_width" and
     * "img_height".
     */
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        // Missing keys give the optX defaults: 0 for id, and "" for url and title.
        id = json.optInt("id");
        url = json.optString("action");
        title = json.optString("tip");
        JSONArray urlList = json.optJSONArray("url_list");
        image = new ImageInfo(json.optString("url"), urlList != null ? urlList.toString() : null,
                json.optInt("img_width"), json.optInt("img_height"));
    }
}

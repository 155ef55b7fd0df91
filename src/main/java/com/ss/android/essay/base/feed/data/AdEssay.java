/*
 * Holds an advertisement entry of the feed as an essay subtype. applyJson copies the ad fields
 * (links, display size and type, package, source, tracking, label and avatar data) from one JSON
 * object into public fields. hasExtraInfo answers true where the base answers false.
 * super.applyJson is not called, so base essay fields such as content, user and images are not
 * filled here; behotTime is the only base field set.
 */
package com.ss.android.essay.base.feed.data;

import org.json.JSONObject;

public class AdEssay extends Essay {

    public static int TYPE_ONE = 1;
    public static int TYPE_TWO = 2;
    public static int TYPE_THREE = 3;
    public static String SOURCE_APP = "app";
    public static String SOURCE_WEB = "web";

    public long adId;
    public String openUrl;
    public String displayInfo;
    public String webUrl;
    public String downloadUrl;
    public int displayType;
    public int displayImageWidth;
    public int displayImageHeight;
    public String packageName;
    public String source;
    public String displayImage;
    public String type2;
    public String trackUrl;
    public String avatarName;
    public String avatarUrl2;
    public String adLabel;
    public String gifUrl;
    public String logExtra;
    public boolean hideIfExists = false;

    public AdEssay(long id) {
        super(id);
    }

    @Override
    public boolean hasExtraInfo() {
        return true;
    }

    @Override
    public void applyJson(final JSONObject jobj) {
        // The ad id comes from the JSON "id" key and is kept apart from the id given to the
        // constructor, which fixes the essay key.
        adId = jobj.optLong("id");
        behotTime = jobj.optLong("behot_time");
        openUrl = jobj.optString("open_url");
        displayInfo = jobj.optString("display_info");
        webUrl = jobj.optString("web_url");
        downloadUrl = jobj.optString("download_url");
        displayType = jobj.optInt("display_type");
        displayImageWidth = jobj.optInt("display_image_width");
        displayImageHeight = jobj.optInt("display_image_height");
        packageName = jobj.optString("package");
        source = jobj.optString("source");
        displayImage = jobj.optString("display_image");
        type2 = jobj.optString("type");
        trackUrl = jobj.optString("track_url");
        // Any positive value turns the flag on: 1 or 2 gives true, while 0, a negative or a
        // missing key gives false.
        hideIfExists = jobj.optInt("hide_if_exists", 0) > 0;
        avatarName = jobj.optString("avatar_name", "");
        avatarUrl2 = jobj.optString("avatar_url", "");
        adLabel = jobj.optString("label", "");
        gifUrl = jobj.optString("gif_url", "");
        logExtra = jobj.optString("log_extra");
    }

}

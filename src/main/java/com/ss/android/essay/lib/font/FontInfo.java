/*
 * One font entry; the id comes from the constructor and the other fields from parseFromJson.
 */
package com.ss.android.essay.lib.font;

import com.ss.android.newmedia.data.ImageInfo;

import org.json.JSONObject;

public class FontInfo {
    public int fontId;
    public String name;
    public String alias;
    public ImageInfo descImage;
    public String descImageJson;
    public String fontUrl;
    public boolean required;

    public FontInfo(int fontId) {
        this.fontId = fontId;
    }

    public void parseFromJson(JSONObject object) {
        name = object.optString("name");
        alias = object.optString("alias");
        JSONObject json = object.optJSONObject("desc_img");
        descImage = ImageInfo.fromJson(json, false);
        // The raw desc_img JSON is kept only when it parses into an ImageInfo.
        if(descImage != null) {
            descImageJson = json.toString();
        }
        fontUrl = object.optString("font_url");
        // Any positive value marks the font required; a missing key reads as 0, which gives false.
        required = object.optInt("required") > 0;
    }
}

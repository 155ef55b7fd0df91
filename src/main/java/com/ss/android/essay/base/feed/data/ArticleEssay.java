/*
 * Parses an article entry: the base essay parse runs first, then the title, the open URL and an
 * optional thumbnail list are read. When a "thumb_list" array is present, it marks the item
 * multi-image, caches the array text and replaces the thumbnails. This overrides what the base
 * parse set from "is_multi_image".
 */
package com.ss.android.essay.base.feed.data;

import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.sdk.ItemType;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleEssay extends Essay {

    private String title;

    private String openUrl;

    public ArticleEssay(long id) {
        super(ItemType.ARTICLE, id);
    }

    @Override
    public void applyJson(JSONObject jobj) {
        super.applyJson(jobj);
        title = jobj.optString("title", "");
        openUrl = jobj.optString("open_url", "");

        JSONArray jarray = jobj.optJSONArray("thumb_list");
        if (jarray != null) {
            // Set after super.applyJson, so a present "thumb_list" wins over the base flag;
            // largeImages is not touched here.
            isMultiImage = true;
            thumbImageListJson = jarray.toString();
            thumbImages.clear();
            for (int i = 0; i < jarray.length(); ++i) {
                final JSONObject jobjImage = jarray.optJSONObject(i);
                if (jobjImage != null) {
                    ImageInfo image = ImageInfo.fromJson(jobjImage, false);
                    image.mIsGif = false;
                    thumbImages.add(image);
                }
            }

        }
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getOpenUrl() {
        return openUrl == null ? "" : openUrl;
    }

}

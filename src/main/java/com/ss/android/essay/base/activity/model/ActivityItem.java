/*
 * Holds one activity as parsed from a JSON object. applyJson first lets the MediaItem base read
 * its part, then copies the activity fields and hands the nested "user" and "image" objects to
 * parseUser and parseImage. Those two also keep the raw text of each nested object in userJson and
 * imageJson. isExpired compares endTime, taken as seconds, with the current clock in milliseconds.
 */
package com.ss.android.essay.base.activity.model;

import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.sdk.ItemType;
import com.ss.android.sdk.MediaItem;

import org.json.JSONObject;

public class ActivityItem extends MediaItem {

    public String title;
    public String text;

    public String userName;
    public String avatarUrl;
    public long userId;
    public int userVerified;
    public int categoryId;

    public String imageJson;
    public String userJson;

    public long startTime;
    public long endTime;
    public int userCount;
    public int groupCount;
    public int status;
    public ImageInfo image;

    public ActivityItem(long id) {
        super(ItemType.ACTIVITY, id);
    }

    @Override
    public void applyJson(JSONObject jsonObj) {
        super.applyJson(jsonObj);
        // A null object leaves every field at its previous value; the opt getters give 0 or an
        // empty string for absent keys, so missing fields do not throw.
        if (jsonObj != null) {
            title = jsonObj.optString("title");
            JSONObject userObj = jsonObj.optJSONObject("user");
            parseUser(userObj);
            categoryId = jsonObj.optInt("category_id");
            startTime = jsonObj.optLong("start_time");
            endTime = jsonObj.optLong("end_time");
            text = jsonObj.optString("text");
            groupCount = jsonObj.optInt("group_count");
            userCount = jsonObj.optInt("user_count");
            status = jsonObj.optInt("status");
            JSONObject imgObj = jsonObj.optJSONObject("image");
            image = parseImage(imgObj);
        }
    }

    public void parseUser(JSONObject userObj) {
        // Without a user object, all user fields and userJson keep their old values.
        if (userObj != null) {
            userJson = userObj.toString();
            userId = userObj.optLong("user_id");
            userName = userObj.optString("name");
            avatarUrl = userObj.optString("avatar_url");
            userVerified = userObj.optInt("user_verified");
        }
    }

    public ImageInfo parseImage(JSONObject imgObj) {
        ImageInfo imageInfo = null;
        // With no image object this returns null, so image becomes null while imageJson keeps its
        // previous text.
        if (imgObj != null) {
            imageJson = imgObj.toString();
            imageInfo = ImageInfo.fromJson(imgObj, true);
        }
        return imageInfo;
    }

    // endTime is in seconds
    public boolean isExpired() {
        // An activity ending exactly now counts as expired: endTime 100 at a clock of 100000 ms
        // gives 0, which is not above zero.
        return endTime * 1000 - System.currentTimeMillis() <= 0;
    }
}

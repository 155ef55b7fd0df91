/*
 * Holds one channel's data, filled from JSON by parseJson or from another instance by copyFrom.
 * Channels are ordered by sortTime, then sortRank. Allowed content types are packed into bits of
 * contentFlags, which the allows and has methods test.
 */
package com.ss.android.essay.base.channel.model;

import org.json.JSONObject;

import com.ss.android.common.ResponseUtils;

public class ChannelInfo implements Comparable {
    /**
     * Bits: 1 text, 2 text and picture, 4 gif, 8 video, 16 multi image. For example, text plus
     * video gives 9.
     */
    public int contentFlags = 1;
    public int eid = 1;
    public final int id;
    public String icon;
    public String intro;
    public boolean labelDismissed;
    public String name;
    public String placeholder;
    public String presetText;
    public boolean recommended;
    public boolean selected;
    public String smallIcon;
    public int sortRank;
    public long sortTime;
    public boolean subscribed;
    public boolean subscribing;
    public int subscribeCount;
    public String hotTopic;
    public String tag;
    public int totalUpdates;
    public int todayUpdates;
    public boolean visible;

    public ChannelInfo(int id) {
        this.id = id;
    }

    /**
     * Every field except id, selected, subscribing and labelDismissed is copied; those four keep
     * this object's current values.
     */
    public void copyFrom(ChannelInfo channelInfo) {
        this.name = channelInfo.name;
        this.icon = channelInfo.icon;
        this.smallIcon = channelInfo.smallIcon;
        this.intro = channelInfo.intro;
        this.subscribeCount = channelInfo.subscribeCount;
        this.tag = channelInfo.tag;
        this.eid = channelInfo.eid;
        this.placeholder = channelInfo.placeholder;
        this.presetText = channelInfo.presetText;
        this.hotTopic = channelInfo.hotTopic;
        this.contentFlags = channelInfo.contentFlags;
        this.visible = channelInfo.visible;
        this.recommended = channelInfo.recommended;
        this.totalUpdates = channelInfo.totalUpdates;
        this.todayUpdates = channelInfo.todayUpdates;
        this.sortRank = channelInfo.sortRank;
        this.subscribed = channelInfo.subscribed;
        this.sortTime = channelInfo.sortTime;
    }

    /**
     * A null object changes nothing. Missing keys fall back to an empty string, 0, false, or 1 for
     * eid; sortRank, sortTime and subscribed are not read here. contentFlags is rebuilt from
     * scratch, so a missing allow key clears its bit.
     */
    public void parseJson(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.name = jsonObject.optString("name", "");
            this.icon = jsonObject.optString("icon", "");
            this.smallIcon = jsonObject.optString("small_icon", "");
            this.intro = jsonObject.optString("intro");
            this.subscribeCount = jsonObject.optInt("subscribe_count");
            this.tag = jsonObject.optString("tag", "");
            this.eid = jsonObject.optInt("report_option_id", 1);
            this.placeholder = jsonObject.optString("placeholder");
            this.presetText = jsonObject.optString("presettext");
            this.hotTopic = jsonObject.optString("hot_topic");
            this.visible = jsonObject.optBoolean("visible");
            this.recommended = jsonObject.optBoolean("is_recommend");
            this.todayUpdates = jsonObject.optInt("today_updates");
            this.totalUpdates = jsonObject.optInt("total_updates");
            boolean allowText = ResponseUtils.optBoolean(jsonObject, "allow_text", false);
            boolean allowTextAndPic = ResponseUtils.optBoolean(jsonObject, "allow_text_and_pic", false);
            boolean allowGif = ResponseUtils.optBoolean(jsonObject, "allow_gif", false);
            boolean allowVideo = ResponseUtils.optBoolean(jsonObject, "allow_video", false);
            // one bit per allowed content type
            this.contentFlags = (ResponseUtils.optBoolean(jsonObject, "allow_multi_image", false) ? 16 : 0)
                    | (allowVideo ? 8 : 0) | (allowText ? 1 : 0) | (allowTextAndPic ? 2 : 0) | (allowGif ? 4 : 0);
        }
    }

    /**
     * Raw Comparable, so an argument that is not a ChannelInfo throws ClassCastException.
     */
    public int compareTo(Object obj) {
        return compareSortOrder((ChannelInfo) obj);
    }

    /**
     * Tests the same bit as allowsTextAndPic.
     */
    public boolean hasTextAndPicFlag() {
        return 2 == (this.contentFlags & 2);
    }

    /**
     * Tests the same bit as allowsGif.
     */
    public boolean hasGifFlag() {
        return 4 == (this.contentFlags & 4);
    }

    public boolean allowsTextAndPic() {
        return 2 == (this.contentFlags & 2);
    }

    public boolean allowsGif() {
        return 4 == (this.contentFlags & 4);
    }

    public boolean allowsVideo() {
        return 8 == (this.contentFlags & 8);
    }

    public boolean allowsMultiImage() {
        return 16 == (this.contentFlags & 0x10);
    }

    /**
     * Newer sortTime comes first, then lower sortRank. For example, sortTime 200 against 100
     * returns -1, and equal times with ranks 3 against 5 return -1. Returns 0 when both fields
     * match, regardless of id.
     */
    public int compareSortOrder(ChannelInfo channelInfo) {
        if (this.sortTime > channelInfo.sortTime) {
            return -1;
        }
        if (this.sortTime < channelInfo.sortTime) {
            return 1;
        }
        if (this.sortRank < channelInfo.sortRank) {
            return -1;
        }
        return this.sortRank > channelInfo.sortRank ? 1 : 0;
    }
}

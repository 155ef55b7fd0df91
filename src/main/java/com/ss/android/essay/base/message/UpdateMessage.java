/*
 * Parses one update record from JSON into a message item carrying content text, images, a show
 * style, self and reply comments, and digg and bury counts. fromJson is the factory and returns
 * null when update_id is empty. The accessors derive the image layout from the show style and
 * whether any images were parsed.
 */
package com.ss.android.essay.base.message;

import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.data.ImageInfo;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateMessage extends MessageItemDetail {

    /**
     * A style of 1 or 2 selects a single side image; any other value, including 0, lays out the
     * images freely.
     */
    public static final int SHOW_STYLE_NONE = 0;
    public static final int SHOW_STYLE_LEFT = 1;
    public static final int SHOW_STYLE_RIGHT = 2;

    public long notifyId;
    public long commentId2;

    public String content2;
    private int showStyle;
    private List<ImageInfo> images = new ArrayList<>();
    private String selfComment;
    private String replyComment;

    public int displayFlag = 0;

    public UpdateMessage(String id, int type, JSONObject json) {
        super(id, type, json);
    }

    /**
     * SneakyThrows lets the JSONException from getString, getInt or getLong escape unchecked when
     * update_id, update_type or create_time is missing.
     */
    @SneakyThrows
    public static UpdateMessage fromJson(JSONObject json) {
        String id = json.getString("update_id");
        int type = json.getInt("update_type");
        UpdateMessage u = null;
        if (!StringUtils.isEmpty(id)) {
            u = new UpdateMessage(id, type, json);
            u.notifyId = json.optLong("notify_id");
            u.createTime = json.getLong("create_time");
            u.content = json.optString("update_desc", "");

            // The user, post, comment and text fields are read by MessageItemDetail.
            u.content2 = json.optString("content");

            u.showStyle = json.optInt("show_style", SHOW_STYLE_NONE);
            u.commentId2 = json.optLong("comment_id");
            // Entries that are null or fail ImageInfo parsing are skipped, so images holds only
            // usable entries.
            u.images.clear();
            JSONArray imageUrls = json.optJSONArray("image_url_list");
            if (imageUrls != null) {
                for (int i = 0; i < imageUrls.length(); i++) {
                    ImageInfo image = ImageInfo.fromJson(imageUrls.optJSONObject(i), false);
                    if (image != null) {
                        u.images.add(image);
                    }
                }
            }
            u.selfComment = json.optString("self_comment", "");
            u.replyComment = json.optString("reply_comment", "");

            // The digg target comes from target_id. The user flags are true for any positive
            // integer, e.g. user_digg 1 gives userDigged true.
            u.diggId = json.optLong("target_id");
            u.diggCount = json.optInt("digg_count");
            u.buryCount = json.optInt("bury_count");
            u.userDigged = json.optInt("user_digg") > 0;
            u.userBuried = json.optInt("user_bury") > 0;

            // Only type 60 reads description and the ugc, comment and point counts; other types
            // keep their defaults.
            if (type == 60) {
                u.description = json.optString("description", "");

                u.ugcCount = json.optInt("ugc_count", 0);
                u.commentCount = json.optInt("comment_count", 0);
                u.point = json.optInt("point", 0);
            }

            // After this point content, userName and content2 are never null.
            if (u.content == null) {
                u.content = "";
            }
            if (u.userName == null) {
                u.userName = "";
            }
            if (u.content2 == null) {
                u.content2 = "";
            }


        }
        return u;
    }

    public boolean isType50() {
        return type == 50;
    }

    public boolean isType20() {
        return type == 20;
    }

    public boolean isType32() {
        return type == 32;
    }

    public boolean isType40() {
        return type == 40;
    }

    /**
     * With 3 images and style 0 this is true. With style 1 it is false and isLeftImageStyle is
     * true. With no images all three are false.
     */
    public boolean hasFreeImages() {
        return !images.isEmpty() && !isLeftImageStyle() && !isRightImageStyle();
    }

    public boolean isLeftImageStyle() {
        return !images.isEmpty() && showStyle == SHOW_STYLE_LEFT;
    }

    public boolean isRightImageStyle() {
        return !images.isEmpty() && showStyle == SHOW_STYLE_RIGHT;
    }

    /**
     * Returns null when no image was parsed.
     */
    public ImageInfo getFirstImage() {
        return images.isEmpty() ? null : images.get(0);
    }

    public String getSelfComment() {
        return this.selfComment;
    }

    public String getReplyComment() {
        return this.replyComment;
    }
}

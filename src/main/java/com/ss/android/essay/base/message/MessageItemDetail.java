package com.ss.android.essay.base.message;

import android.util.Patterns;

import com.ss.android.common.util.StringUtils;

import org.json.JSONObject;

/**
 * An update entry with the user who caused it and the post and comment it is about.
 */
public class MessageItemDetail extends MessageItem {

    public long userId;
    public String userName;
    public String avatarUrl;
    public String text;
    public long groupId;
    public long diggId;
    public int diggCount;
    public int buryCount;
    public boolean userDigged;
    public boolean userBuried;
    public String description;
    public int ugcCount;
    public int commentCount;
    public int point;

    public MessageItemDetail(String id, int type, JSONObject json) {
        super(id, type);
        userId = json.optLong("user_id");
        userName = json.optString("user_screen_name", "");
        avatarUrl = json.optString("avatar_url", "");
        // Null when "text" is absent.
        text = json.optString("text", null);
        groupId = json.optLong("group_id");
        commentId = json.optLong("comment_id");
    }

    public boolean isValid() {
        return !StringUtils.isEmpty(id);
    }

    /** Only an entry about a comment can be replied to, reported or deleted. */
    public boolean canReport() {
        return commentId > 0;
    }

    /** Content without a link is shown as it is; content with one is linkified. */
    public boolean isPlainText() {
        return StringUtils.isEmpty(content) || !Patterns.WEB_URL.matcher(content).find();
    }
}

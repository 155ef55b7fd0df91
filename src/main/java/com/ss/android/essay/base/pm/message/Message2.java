/*
 * Models one private message, either parsed from server JSON by parseJson or built locally before
 * sending by createTextMessage and createImageMessage. The local builders mark the message
 * pending, use the current millisecond time as both clientId and a temporary messageId, and store
 * createTime in seconds. copyFrom merges a newer copy into the stored instance, so Conversation
 * can update it in place. compareTo orders messages by createTime, oldest first. isSelf and
 * getConversation compare fromId with the logged-in user id from SpipeDataManager.
 */
package com.ss.android.essay.base.pm.message;

import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.sdk.app.SpipeDataManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Message2 implements Comparable {
    public long messageId;
    public int fromType;
    public long fromId;
    public int toType;
    public long toId;
    public long modifyTime;
    public long createTime;
    public int type;
    public String text;
    public String url;
    public String rawContent;
    public boolean isGif;
    public ImageInfo image;
    public ImageInfo largeImage;
    public ImageInfo thumbImage;
    /**
     * New instances count as sent; parseJson replaces this with the server status, or 0 when the
     * field is absent.
     */
    public int status = STATUS_SENT;
    public Sender fromUser;
    public Sender toUser;
    
    public String extraText;
    
    public Message2() {
        fromUser = new Sender();
        toUser = new Sender();
    }
    
    /**
     * A null argument leaves the message untouched. id, from_id and to_id use getLong, so a
     * missing or non-numeric value throws JSONException; the other fields are optional and default
     * to 0, false or "".
     */
    public void parseJson(JSONObject data) throws JSONException {
        if (null != data) {
            messageId = data.getLong("id");
            fromType = data.optInt("from_type");
            fromId = data.getLong("from_id");
            toType = data.optInt("to_type");
            toId = data.getLong("to_id");
            type = data.optInt("type");
            JSONObject content = data.optJSONObject("content");
            if (null != content) {
                text = content.optString("text");
                url = content.optString("url");
                rawContent = content.toString();
                // Image fields are read only for TYPE_IMAGE; for text messages they keep their
                // previous values.
                if (type == TYPE_IMAGE) {
                    isGif = content.optBoolean("is_gif");
                    largeImage = ImageInfo.fromJson(content.optJSONObject("large_image"), false);
                    thumbImage = ImageInfo.fromJson(content.optJSONObject("thumb_image"), false);
                }
            }
            createTime = data.optLong("create_time");
            modifyTime = data.optLong("modify_time");
            status = data.optInt("status");
            JSONObject from = data.optJSONObject("from_user");
            if (null != from) fromUser.parseJson(from);
            JSONObject to = data.optJSONObject("to_user");
            if (null != to) toUser.parseJson(to);
        }
    }
    
    public int compareByTime(Message2 another) {
        // Ascending: createTime 100 against 200 gives -1, so the older message sorts first.
        return createTime > another.createTime ? 1 : createTime < another.createTime ? -1 : 0;
    }
    
    public boolean isSelf() {
        return fromId == SpipeDataManager.getInstance().getUserId();
    }
    
    public static class Sender {
        public long userId;
        public String name;
        public String avatarUrl;

        public void parseJson(JSONObject data) {
            userId = data.optLong("user_id");
            name = data.optString("name");
            avatarUrl = data.optString("avatar_url");
        }
    }

    public Sender getConversation() {
        // Returns the other party: the recipient when the logged-in user sent the message,
        // otherwise the sender.
        long userId = SpipeDataManager.getInstance().getUserId();
        return fromId == userId ? toUser : fromUser;
    }

    public static Message2 createImageMessage(Sender toUser, ImageInfo img, boolean isGif) {
        Message2 msg = new Message2();
        long time = System.currentTimeMillis();
        // The millisecond time serves as clientId and as a temporary messageId until updateMessage
        // swaps in the server id; for example, 1234567 ms gives a createTime of 1234 seconds.
        msg.clientId = time;
        msg.messageId = time;
        msg.type = TYPE_IMAGE;
        msg.image = img;
        msg.isGif = isGif;
        msg.toType = 1;
        msg.toUser = toUser;
        msg.toId = toUser.userId;
        
        Sender me = new Sender();
        SpipeDataManager dataManager = SpipeDataManager.getInstance();
        me.userId = dataManager.getUserId();
        me.name = dataManager.getUserName();
        me.avatarUrl = dataManager.getAvatarUrl();
        // The sender is filled from the logged-in account, so isSelf is true for the new message.
        msg.fromUser = me;
        msg.fromType = 1;
        msg.fromId = me.userId;
        msg.createTime = time/1000; // in second
        msg.status = STATUS_PENDING;
        
        return msg;
    }
    
    public static Message2 createTextMessage(Sender toUser, String text) {
        Message2 msg = new Message2();
        long time = System.currentTimeMillis();
        msg.clientId = time;
        msg.messageId = time;
        msg.type = TYPE_TEXT;
        msg.text = text;
        msg.toType = 1;
        msg.toUser = toUser;
        msg.toId = toUser.userId;
        
        Sender me = new Sender();
        SpipeDataManager dataManager = SpipeDataManager.getInstance();
        me.userId = dataManager.getUserId();
        me.name = dataManager.getUserName();
        me.avatarUrl = dataManager.getAvatarUrl();
        msg.fromUser = me;
        msg.fromType = 1;
        msg.fromId = me.userId;
        msg.createTime = time/1000; // in second
        msg.status = STATUS_PENDING;
        
        return msg;
    }

    /**
     * messageId and clientId are not copied; Conversation.updateMessage sets messageId itself.
     * createTime is kept when already set. The Sender and ImageInfo references are shared, not
     * cloned.
     */
    public void copyFrom(Message2 msg) {
        this.type = msg.type;
        this.text = msg.text;
        this.createTime = this.createTime != 0 ? this.createTime : msg.createTime;
        this.modifyTime = msg.modifyTime;
        this.fromType = msg.fromType;
        this.fromId = msg.fromId;
        this.toType = msg.toType;
        this.toId = msg.toId;
        this.status = msg.status;
        this.fromUser = msg.fromUser;
        this.toUser = msg.toUser;
        this.image = msg.image;
        this.largeImage = msg.largeImage;
        this.thumbImage = msg.thumbImage;
        this.isGif = msg.isGif;
        this.extraText = msg.extraText;
        this.rawContent = msg.rawContent;
        this.url = msg.url;
    }

    /**
     * Stays 0 for parsed messages; only the local builders set it.
     */
    public long clientId;
    
    public static final int STATUS_SENT = 1;
    public static final int STATUS_PENDING = 4;
    public static final int STATUS_FAILED = 5;
    
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;

    @Override
    public int compareTo(Object another) {
        return compareByTime((Message2) another);
    }
}

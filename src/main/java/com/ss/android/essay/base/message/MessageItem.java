package com.ss.android.essay.base.message;

/**
 * One entry of a user's update or notification list, as the list managers keep it.
 */
public class MessageItem {

    public final String id;
    public final int type;
    public long createTime;
    public String content;
    /** The comment the entry is about, or 0. */
    public long commentId;
    /** Arrived with the latest refresh of a list that was already shown. */
    public boolean isNew;

    public MessageItem(String id, int type) {
        this.id = id;
        this.type = type;
    }
}

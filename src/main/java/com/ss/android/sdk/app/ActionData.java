/*
 * Holds one action entry under a string key, in one of two shapes chosen by the constructor. One
 * is a web item backed by a ShareCard; the other is a group item with a MediaItem and its
 * ChannelInfo list. key, createdAt and type are fixed at construction. The display, count and
 * paging fields are public and mutable; maxCount, pageIndex, pageSize, offset and limit start at
 * -1.
 */
package com.ss.android.sdk.app;

import com.ss.android.sdk.MediaItem;
import com.ss.android.sdk.model.ChannelInfo;
import com.ss.android.sdk.model.ShareCard;

import java.util.List;

public class ActionData {

    public static enum ActionType {
        GroupItemAction,
        WebItemAction
    }

    ActionData(String key, long publishTime, ShareCard webItem) {
        this.type = ActionType.WebItemAction;
        this.key = key;
        this.createdAt = publishTime;
        this.webItem = webItem;
    }

    ActionData(String key, long publishTime, MediaItem groupItem, List<ChannelInfo> groupItems) {
        this.type = ActionType.GroupItemAction;
        this.key = key;
        this.createdAt = publishTime;
        this.groupItem = groupItem;
        this.groupItems = groupItems;
    }

    public final String key;
    public final long createdAt;
    /**
     * type tells which of webItem or groupItem and groupItems the constructor filled. The fields
     * for the other shape stay null.
     */
    public final ActionType type;
    public int actionCount;

    public int priority;

    public int maxCount = -1;

    public MediaItem groupItem;

    public List<ChannelInfo> groupItems;

    public ShareCard webItem;

    public String iconUrl;
    public String title;
    public String subtitle;

    public long actionId;

    public boolean visible;
    public boolean enabled;

    public int position;

    public int pageIndex = -1;
    public int pageSize = -1;

    public int offset = -1;
    public int limit = -1;
}

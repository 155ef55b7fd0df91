package com.ss.android.essay.base.followfans.notice;

import com.ss.android.common.util.ListenerList;
import com.ss.android.common.util.StringUtils;

import java.util.Iterator;

/**
 * Notice counters shared with UI listeners; callers change the fields, then call notifyListeners
 * themselves.
 */
public class FollowNotice {
    public int newFollowCount = 0;
    public int newLikeCount = 0;
    public int newFansCount = 0;
    public boolean hasMessage = false;
    public String message = "";

    private int unreadCount = 0;
    private int totalCount = 0;

    public static interface FollowNoticeListener {
        void onNoticeChanged(FollowNotice notice);
    }

    public ListenerList<FollowNoticeListener> listeners = new ListenerList<>();

    public void notifyListeners() {
        // Null entries in the list are skipped rather than called.
        if (this.listeners != null && this.listeners.size() > 0) {
            Iterator<FollowNoticeListener> iterator = this.listeners.iterator();
            while(iterator.hasNext()) {
                FollowNoticeListener listener = iterator.next();
                if (listener != null) {
                    listener.onNoticeChanged(this);
                }
            }
        }

    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * && binds tighter than ||, so the message only counts when hasMessage is set and the text is
     * non-empty; unreadCount and totalCount play no part.
     */
    public boolean hasNotice() {
        return this.newFollowCount > 0 || this.newLikeCount > 0 || this.newFansCount > 0 || this.hasMessage && !StringUtils.isEmpty(this.message);
    }

    public int getUnreadCount() {
        return this.unreadCount;
    }

    public int getTotalCount() {
        return this.totalCount;
    }
}

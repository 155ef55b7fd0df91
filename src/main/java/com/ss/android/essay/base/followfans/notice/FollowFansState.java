package com.ss.android.essay.base.followfans.notice;

import com.ss.android.essay.base.followfans.user.FansUser;

import java.util.List;

/**
 * Holder for one page of fans data; items stays null until a page is stored.
 */
public class FollowFansState {
    public List<FansUser> items = null;
    public boolean hasMore = false;
    public int total = 0;
}

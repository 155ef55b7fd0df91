/*
 * Mutable holder shared between a caller and the list tasks. offset and count go in; hasMore,
 * total, isRecommend and users come out. offset starts at -1 until set.
 */
package com.ss.android.essay.base.followfans.request;

import com.ss.android.essay.base.followfans.user.FansUser;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class UserListData {
    public boolean hasMore;
    public int total;
    public boolean isRecommend = false;
    public List<FansUser> users = new ArrayList<FansUser>(0);
    public int offset = -1;
    public int count;

    public UserListData() {
        hasMore = false;
        total = 0;
    }
}

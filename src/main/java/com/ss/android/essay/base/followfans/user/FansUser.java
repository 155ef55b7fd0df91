package com.ss.android.essay.base.followfans.user;

/**
 * selected marks a relation request in flight; extra holds the row view holder last bound to this
 * user.
 */
public class FansUser {
    public boolean following;
    public String nickname;
    public long userId;
    public String avatarUrl;
    public String signature;
    public int relation = 0;
    public boolean verified = false;
    public Object extra = null;
    public boolean selected = false;
    public boolean loading = false;
    public boolean isNewFan;
    public boolean animating;
}

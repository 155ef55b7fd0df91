package com.ss.android.essay.base.followfans.request;

/**
 * Hears from SocialData when the logged-in user's following or fans count has changed.
 */
public interface FollowFansListener {

    void onFollowingChanged(int count);

    void onFansChanged(int count);
}

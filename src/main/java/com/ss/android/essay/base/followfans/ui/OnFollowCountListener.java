package com.ss.android.essay.base.followfans.ui;

/**
 * type is 0 or 1 as passed by onDataLoaded. Recommend results are never reported.
 */
public interface OnFollowCountListener
{
    /**
     * Called with the total count reported by a loaded list.
     */
    void onFollowCountChanged(int type, int newCount);
}

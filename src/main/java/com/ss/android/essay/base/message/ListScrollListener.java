package com.ss.android.essay.base.message;

import android.widget.AbsListView;

/**
 * Passes first visible item, visible count and total count to the fragment; scroll state changes
 * are ignored.
 */
class ListScrollListener implements AbsListView.OnScrollListener
{
    final ProfileCommentFragment fragment;

    ListScrollListener(ProfileCommentFragment paramProfileCommentFragment)
    {
        this.fragment = paramProfileCommentFragment;
    }

    @Override
    public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3)
    {
        this.fragment.onScrollInternal(paramAbsListView, paramInt1, paramInt2, paramInt3);
    }

    @Override
    public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt)
    {
    }
}

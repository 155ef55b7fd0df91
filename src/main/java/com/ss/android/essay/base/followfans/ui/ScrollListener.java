/*
 * Forwards every scroll callback to loadMoreIfNeeded, which uses the visible range to decide
 * whether to load the next page; scroll state changes are ignored.
 */
package com.ss.android.essay.base.followfans.ui;

import android.widget.AbsListView;

class ScrollListener implements AbsListView.OnScrollListener {
    final FollowFansFragment2 fragment;

    ScrollListener(FollowFansFragment2 fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        fragment.loadMoreIfNeeded(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
}

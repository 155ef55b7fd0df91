/*
 * Scroll listener that forwards every onScroll call, with its visible-range arguments, to the
 * fragment's onListScroll.
 */
package com.ss.android.essay.base.message;

import android.widget.AbsListView;

class ListScrollListener2 implements AbsListView.OnScrollListener {

    final BaseMessageListFragment fragment;

    ListScrollListener2(BaseMessageListFragment baseMessageListFragment) {
        this.fragment = baseMessageListFragment;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        fragment.onListScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * Scroll state changes are ignored; only position updates reach the fragment.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }
}

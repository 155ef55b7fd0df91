/*
 * Calls loadMore on ActivityListFragment when the list is scrolled to its end.
 */
package com.ss.android.essay.base.activity.ui;

import android.widget.AbsListView;

class ScrollListener implements AbsListView.OnScrollListener {
    ScrollListener(ActivityListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Load the next page once the last item becomes visible.
        if(!this.fragment.loading && this.fragment.items != null && !this.fragment.items.isEmpty() && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // With first visible row 25, 5 rows visible and 30 in total, 25 + 5 >= 30 loads more.
            // The loading check keeps repeated scroll events from starting another load.
            this.fragment.loadMore();
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    final ActivityListFragment fragment;
}

/*
 * Forwards every scroll callback to PMSessionFragment.onListScroll, which decides whether to load
 * older messages. Scroll-state changes are ignored.
 */
package com.ss.android.essay.base.pm.ui;

import android.widget.AbsListView;

class PMSessionScrollListener implements AbsListView.OnScrollListener {
    final PMSessionFragment fragment;

    PMSessionScrollListener(PMSessionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        fragment.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
}

/*
 * Starts a refresh load when the list is pulled down; loadData itself returns early while a query
 * is already out.
 */
package com.ss.android.essay.base.activity.ui;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    RefreshListener(ActivityListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        this.fragment.loadData(true);
    }

    final ActivityListFragment fragment;
}

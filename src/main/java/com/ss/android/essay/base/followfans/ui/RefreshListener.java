/*
 * Forwards pull-to-refresh to refreshData. For non-refreshable fragments it turns the spinner off
 * first, but refreshData is still called.
 */
package com.ss.android.essay.base.followfans.ui;

import android.support.v4.widget.SwipeRefreshLayout;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final FollowFansFragment2 fragment;

    RefreshListener(FollowFansFragment2 fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh()
    {
        if (!fragment.isRefreshable())
        {
            fragment.refreshLayout.setRefreshing(false);
        }
        fragment.refreshData(true);
    }
}

/*
 * Swipe-to-refresh handler that logs a pull_refresh event, then asks the fragment to refresh, so
 * logging happens before the reload starts.
 */
package com.ss.android.essay.base.message;

import android.support.v4.widget.SwipeRefreshLayout;

class PullRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final BaseMessageListFragment fragment;

    PullRefreshListener(BaseMessageListFragment baseMessageListFragment) {
        fragment = baseMessageListFragment;
    }

    @Override
    public void onRefresh() {
        fragment.logEvent("pull_refresh");
        fragment.refresh();
    }
}

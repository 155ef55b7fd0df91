/*
 * Passes each query that ActivityManager2 reports back to ActivityListFragment.handleQueryResult,
 * which merges it into the list.
 */
package com.ss.android.essay.base.activity.ui;

import com.ss.android.essay.base.activity.ActivityManager2;
import com.ss.android.essay.base.activity.model.ActivityQuery;

class ActivityQueryListener implements ActivityManager2.QueryListener {
    ActivityQueryListener(ActivityListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onQuery(ActivityQuery query) {
        this.fragment.handleQueryResult(query);
    }

    final ActivityListFragment fragment;
}

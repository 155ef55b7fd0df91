/*
 * Concrete detail fragment: it supplies an EssayListAdapter as the list adapter and reads the
 * activity id from its arguments before the base setup runs.
 */
package com.ss.android.essay.base.activity.ui;

import android.os.Bundle;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.feed.adapter.multipart.parts.EssayListAdapter;
import com.ss.android.essay.base.feed.ui.FeedListFragment;

public class ActivityDetailFragment extends AbsActivityDetailFragment {

    @Override
    protected FeedListFragment.FeedListAdapter createAdapter() {
        // The title bar height goes to the adapter; its other arguments are fixed.
        int actionHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        return new EssayListAdapter(activity, false, this, shareHelper, getTabName(),
                true, actionHeight, "feed", "", true, 0);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Without arguments, activityId stays 0. activityId must be set first, because super
        // reads the cached item for it.
        Bundle args = getArguments();
        if (args != null) {
            activityId = args.getLong("activity_id");
        }
        super.onActivityCreated(savedInstanceState);
    }

}

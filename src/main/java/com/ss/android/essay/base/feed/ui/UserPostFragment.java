/*
 * Publish list of the user in userId, built on ProfileEssayListFragment with listId 53. That id
 * makes the parent skip offline requests, skip reloadOrRefresh and keep edit state when the list
 * refreshes. This class supplies the adapter, layout, empty tip and statistics tags.
 */
package com.ss.android.essay.base.feed.ui;

import android.content.Intent;
import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.feed.adapter.multipart.parts.EssayListAdapter;
import com.ss.android.essay.base.feed.data.FeedItem;

public class UserPostFragment extends ProfileEssayListFragment {

    @Override
    protected FeedListAdapter createAdapter() {
        int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        String statString = "user_post_" + userId;
        FeedListAdapter mEssayListAdapter = new EssayListAdapter(activity, false, this, shareHelper,
                getTabName(), false, titleBarHeight, "other_publish",
                statString, false, 0);
        return mEssayListAdapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.other_essay_list_fragment;
    }

    @Override
    protected String getTabName() {
        return "";
    }

    protected boolean isTitleBarShown() {
        return false;
    }

    @Override
    protected void onEmptyList() {
        // Called by the parent's onDataLoaded when a successful load leaves the list empty.
        int imgRes = appManager.isNightMode() ? R.drawable.ic_no_publish_night : R.drawable.ic_no_publish;
        listTipView.setTipResources(imgRes, 0, R.string.profile_user_no_publish);
        listTipView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void prepareDetailIntent(Intent intent, FeedItem item) {
        super.prepareDetailIntent(intent, item);
        intent.putExtra("action_statistics_string", "user_post_" + userId);
    }

    @Override
    protected void refreshData(String source) {
        // Only logs the event, with source such as enter from onActivityCreated, under
        // getTabName(); no data is loaded here.
        EventLogger.onEvent(getActivity(), getTabName(), source);
    }

    @Override
    protected void onPreCreate() {
        // listId 53 is the id the parent checks to keep this list network-only.
        listId = 53;
    }

}

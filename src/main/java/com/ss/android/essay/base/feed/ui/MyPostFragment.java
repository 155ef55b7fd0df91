/*
 * Posts tab on the profile screen, using listId 52 and an adapter created with the "my_publish"
 * source. It turns sharing off in the app manager when the activity is created and again on every
 * resume. On resume, a pending refresh starts a new load unless one is already running. An empty
 * list shows a login prompt when not logged in, or a no-posts tip otherwise, with night-mode icons
 * when that mode is on.
 */
package com.ss.android.essay.base.feed.ui;

import android.os.Bundle;
import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.feed.adapter.multipart.parts.EssayListAdapter;
import com.ss.android.essay.base.feed.ui.FeedListFragment.FeedListAdapter;

/**
 * 我的投稿Tab
 */
public class MyPostFragment extends ProfileEssayListFragment {

    @Override
    protected void onEmptyList() {
        // 展示无数据提示.
        boolean isLogin = sdkAppManager.isLogin();
        boolean isNightMode = appManager.isNightMode();
        if (!isLogin) {
            // 未登录时提示登录.
            int drawableResId = isNightMode ? R.drawable.ic_no_login_night: R.drawable.ic_no_login;
            listTipView.setTipResources(drawableResId, R.string.profile_not_login_title, R.string.profile_not_login_content);
        } else {
            int drawableResId = isNightMode ? R.drawable.ic_no_publish_night: R.drawable.ic_no_publish;
            int profileMyNoPublish = R.string.profile_my_no_publish;
            listTipView.setTipResources(drawableResId, 0, profileMyNoPublish);
        }
        listTipView.setVisibility(View.VISIBLE);
    }

    @Override
    protected String getTabName() {
        return "my_post";
    }

    @Override
    protected void refreshData(String source) {
        // Logs the source under this tab's own name, "my_post".
        EventLogger.onEvent(getActivity(), getTabName(), source);
    }

    @Override
    protected void onPreCreate() {
        listId = 52;
    }

    @Override
    protected FeedListAdapter createAdapter() {
        int height = this.getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        return new EssayListAdapter(activity, true, this, shareHelper, getTabName(), false,
                height, "my_publish", "", false, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        appManager.setShareEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while dataLoading is set, so no second request starts during a running load;
        // isLoading is set before onEmptyData is called.
        if (appManager.hasPendingRefresh() && !dataLoading) {
            isLoading = true;
            onEmptyData();
        }
        // Set again on each resume, not only at creation.
        appManager.setShareEnabled(false);
    }

    @Override
    protected boolean hasMore() {
        return true;
    }
}

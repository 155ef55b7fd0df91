/*
 * Favorites list for the current user, using listId 54. It registers itself as an auth listener,
 * and each onUpdated callback clears the list and loads it again from scratch. An empty result
 * shows a login prompt when not logged in, or a no-favorites tip otherwise, with night-mode icons
 * when that mode is on.
 */
package com.ss.android.essay.base.feed.ui;

import android.os.Bundle;
import android.view.View;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.feed.adapter.multipart.parts.EssayListAdapter;
import com.ss.android.essay.base.feed.ui.FeedListFragment.FeedListAdapter;
import com.ss.android.sdk.app.OnListUpdateListener;

/**
 * This Fragment is used to show Favorite data list.
 */
public class MyFavoriteFragment extends FavoriteEssayBaseFragment
        implements OnListUpdateListener {

    @Override
    protected void onEmptyData2() {
        // empty data
        boolean isLogin = sdkAppManager.isLogin();
        boolean isNightMode = appManager.isNightMode();
        if (!isLogin) {
            int drawableResId = isNightMode ? R.drawable.ic_no_login_night: R.drawable.ic_no_login;
            tipView.setTipResources(drawableResId, R.string.profile_not_login_title, R.string.profile_not_login_content);
        } else {
            int drawableResId = isNightMode ? R.drawable.ic_no_fav_night: R.drawable.ic_no_fav;
            int profileMyNoFav = R.string.profile_my_no_fav;
            tipView.setTipResources(drawableResId, 0, profileMyNoFav);
        }
        tipView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUpdated(boolean success, int what) {
        if (isViewValid()) {
            // Clearing first makes onEmptyData treat the load as a refresh, since it starts one
            // whenever items is empty.
            items.clear();
            notifyDataChanged();
            onEmptyData();
        }
    }

    @Override
    protected void onPreCreate() {
        // With listId 54, the base class passes true as the filter flag to getFilteredEssays.
        listId = 54;
    }

    @Override
    protected FeedListAdapter createAdapter() {
        int height = this.getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        return new EssayListAdapter(activity, false, this, shareHelper, getTabName(), false,
                height, "my_fav", "", false, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sdkAppManager.addAuthListener(this);
    }

    @Override
    protected boolean hasMore() {
        // Always reports that more pages can be loaded.
        return true;
    }
}

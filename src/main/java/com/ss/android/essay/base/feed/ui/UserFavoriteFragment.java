/*
 * Favorites list for the user in userId, with listId 55. onEmptyData sends network-only
 * FeedLoadTask requests, an empty result shows a no-favorites tip, and detail intents and adapter
 * statistics carry user_favorite_ plus the user id.
 */
package com.ss.android.essay.base.feed.ui;

import android.content.Intent;
import android.view.View;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.feed.adapter.multipart.parts.EssayListAdapter;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.feed.worker.FeedLoadTask;
import com.ss.android.essay.base.feed.worker.FeedRequest;

/**
 * Favorites list of the user in userId. It pages by feedState.cursor, not by item ids.
 */
public class UserFavoriteFragment extends FavoriteEssayBaseFragment {

    @Override
    protected void onEmptyData2() {
        int imgRes = appManager.isNightMode() ? R.drawable.ic_no_fav_night : R.drawable.ic_no_fav;
        tipView.setTipResources(imgRes, 0, R.string.profile_user_no_fav);
        tipView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void prepareDetailIntent(Intent intent, FeedItem item) {
        super.prepareDetailIntent(intent, item);
        intent.putExtra("action_statistics_string", "user_favorite_" + userId);
    }

    @Override
    protected void onPreCreate() {
        listId = 55;
    }

    @Override
    protected void onEmptyData() {
        // An empty list always counts as a fresh load, so the first request carries cursor 0.
        if (items.isEmpty()) {
            isLoading = true;
        }
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            // Offline, a fresh load only stops the refresh indicator; no request is sent and
            // dataLoading is left as it is.
            if (isLoading) {
                stopRefreshing();
            }
        } else {
            long firstValueId = 0;
            if (!isLoading) {
                // Paging continues from feedState.cursor. Zero or less means no more pages, so
                // both more-flags are cleared and no request is sent.
                firstValueId = items.isEmpty() ? 0 : feedState.cursor;
                if (firstValueId <= 0) {
                    feedState.hasMore = false;
                    feedState.hasMoreLocal = false;
                    return;
                }
            }

            ++loadCount;
            // dataLoading is set before the task starts, so updateRefreshing shows the indicator
            // for this request.
            dataLoading = true;
            updateRefreshing();
            int limit = 20;
            // The page size is 30 on Wi-Fi and 20 otherwise.
            if (NetworkUtils.isWifi(activity)) {
                limit = 30;
            }
            // fromCursor is false and the first-id slot is 0, so the cursor travels in the last-id
            // slot. Example: cursor 120 without Wi-Fi sends limit 20 with lastValueId 120.
            FeedRequest request = new FeedRequest(loadCount, false, listId,
                    userId, 0, firstValueId, limit, false);
            new FeedLoadTask(activity, handler, request).start();
        }
    }

    @Override
    protected FeedListAdapter createAdapter() {
        int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        String statString = "user_favorite_" + userId;
        FeedListAdapter mEssayListAdapter = new EssayListAdapter(activity, false, this, shareHelper,
                getTabName(), false, titleBarHeight, "other_fav",
                statString, false, 0);
        return mEssayListAdapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.other_favorite_essay_fragment;
    }

    protected boolean isTitleBarShown() {
        return false;
    }
}

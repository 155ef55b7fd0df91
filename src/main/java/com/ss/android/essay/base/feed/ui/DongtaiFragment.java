/*
 * Shows a feed of moments, gated on login. Login controls refresh, tab taps, resume refresh and
 * the recommend entry, and onUpdated empties the list before it refreshes or shows the login tip.
 * From onCreate to onDestroy the fragment listens to SocialData. It stores the refresh time there
 * when the cursor changes and sends that time back in load requests. When a user is selected, that
 * user's items are removed. Its own updateEmptyState picks among the loading, empty and error
 * layouts, and the video player's margins are reapplied each time the tab shows.
 */
package com.ss.android.essay.base.feed.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.feed.adapter.multipart.parts.EssayListAdapter;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.feed.worker.FeedRequest;
import com.ss.android.essay.base.followfans.notice.SocialData;
import com.ss.android.essay.base.followfans.ui.OnUserIdListener;
import com.ss.android.essay.base.main.MainTabFragment;
import com.ss.android.essay.base.video.VideoPlayController;
import com.ss.android.essay.base.video.VideoPlayerContext;

import java.util.Iterator;

public class DongtaiFragment extends BaseFeedFragment2 implements OnUserIdListener {
    /**
     * Shown when a local load returns nothing or when removing a user's items empties the list.
     */
    private View emptyLayout;
    /**
     * Login tip, made visible whenever the user is found logged out.
     */
    private View loginTipLayout;
    /**
     * SocialData singleton; it holds the refresh time and reports selected users to this listener.
     */
    private SocialData followFansManager;

    /**
     * Insets the player by the title bar at the top and the tab bar at the bottom; nothing happens
     * when the activity has no player.
     */
    private void applyVideoPaddings() {
        VideoPlayController player = VideoPlayerContext.getPlayerFrom(getActivity());
        if (player != null) {
            int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
            int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
            player.updateMargins(new Rect(0, titleBarHeight, 0, tabHeight));
        }
    }

    /**
     * Drops every item whose essay author's user id matches; negative ids and an empty list are
     * ignored. The empty layout shows only when this removal empties the list.
     */
    private void removeFeedItem(long userId) {
        if (userId >= 0 && null != items && !items.isEmpty()) {
            Iterator<FeedItem> iter = items.iterator();
            boolean removed = false;

            while (iter.hasNext()) {
                FeedItem item = iter.next();
                if (item != null && item.essay != null && item.essay.userId == userId) {
                    iter.remove();
                    removed = true;
                }
            }
            if (removed) {
                // Adapter rows are refreshed only when something was actually removed.
                notifyDataChanged();
                if (items.isEmpty()) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected boolean shouldRefreshOnResume() {
        // A resume refresh is wanted only while the user is logged in.
        return sdkAppManager.isLogin();
    }

    protected EssayListAdapter createMomentAdapter() {
        int titlebarHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        // Uses the same value, 63, that onPreCreate assigns as the list id.
        shareHelper.setPosition(63);
        EssayListAdapter adapter = new EssayListAdapter(activity, false, this, shareHelper,
                                      getTabName(), false, titlebarHeight, "feed", "", true, 0, true);
        adapter.enabled = true;
        return adapter;
    }

    @Override
    public void onTabShown() {
        // A tab tap while logged out shows a login-first toast instead of refreshing.
        if (!sdkAppManager.isLogin()) {
            ViewUtils.showToast(getActivity(), R.string.login_first);
        } else {
            super.onTabShown();
        }
    }

    @Override
    protected void savePositionState() {
        // No position is saved here; any positions the app manager holds as pending are cleared
        // instead.
        if (appManager.hasPendingState()) {
            appManager.clearListPositions();
        }
    }

    @Override
    protected boolean shouldRestoreItems() {
        return false;
    }

    @Override
    protected void checkNeedRefresh() {
        super.checkNeedRefresh();

        // A logged-out user never has a refresh pending, whatever the base decided; when logged
        // in, new moments force one.
        if (!sdkAppManager.isLogin()) {
            needRefreshOnResume = false;
        } else if (appManager.hasNewDongtai()) {
            needRefreshOnResume = true;
        }
    }

    @Override
    protected String getTabName() {
        return "moment";
    }

    @Override
    protected void onCursorChanged(long t) {
        t += 0L;
        // The new cursor time is stored in SocialData, and prepareRequest sends it back on the
        // next load.
        followFansManager.saveRefreshTime(t, true);

        Fragment parent = getParentFragment();
        // Only when hosted by MainTabFragment is the new-moments flag cleared and the follow
        // indicator updated.
        if (parent != null && parent instanceof MainTabFragment) {
            appManager.setHasNewDongtai(false);
            ((MainTabFragment)parent).updateFollowIndicator();
        }
    }

    @Override
    protected void prepareRequest(FeedRequest request) {
        // Only requests made while isLoading is set carry the saved refresh time.
        if (isLoading) {
            request.refreshTime = followFansManager.getRefreshTime();
        }
    }

    @Override
    public void onUpdated(boolean hasGoodData, int cacheStatus) {
        super.onUpdated(hasGoodData, cacheStatus);
        if (!hasGoodData) {
            return;
        }

        // Any good update wipes both the items and the adapter rows. Logged-in users then get a
        // resume refresh; logged-out users see the login tip.
        items.clear();
        adapter.clear();
        adapter.notifyDataSetChanged();

        if (sdkAppManager.isLogin()) {
            loginTipLayout.setVisibility(View.GONE);
            refreshOnResume();
        } else {
            loginTipLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUserSelected(long userId) {
        // Callback from SocialData; it removes the chosen user's items from the list.
        removeFeedItem(userId);
    }

    @Override
    protected void updateEmptyState(boolean fromLocal) {
        // The host page's edit mode follows dataLoading, when a host is present and still
        // referenced.
        if (primaryPageHost != null) {
            EditModeListener editModeListener = primaryPageHost.get();
            if (editModeListener != null) {
                editModeListener.setEditMode(dataLoading);
            }
        }
        // When loading ends with no items, a local result shows the empty layout; otherwise the
        // error layout appears with a timeout icon chosen for night mode.
        if (!dataLoading) {
            stopRefreshing();
            if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(View.GONE);
            }
            if (items.isEmpty()) {
                if (fromLocal) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                    if (appManager.isNightMode()) {
                        errorTip.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ugc_tip_timeout_night, 0, 0);
                    } else {
                        errorTip.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ugc_tip_timeout, 0, 0);
                    }
                }
            }
        } else {
            // While loading, the empty and error layouts are hidden, and the loading view shows
            // only if there are no items to display.
            emptyLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            if (items.isEmpty() && loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void refreshOnResume() {
        // Keeps resume refreshes, including those from onUpdated and onHiddenChanged, from running
        // while logged out.
        if (sdkAppManager.isLogin()) {
            super.refreshOnResume();
        }
    }

    @Override
    protected void onPreCreate() {
        // List id 63, the same value that createMomentAdapter gives the share helper.
        listId = 63;
    }

    @Override
    protected FeedListAdapter createAdapter() {
        return createMomentAdapter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dongtai_layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set after the base call, so these fixed values replace whatever it assigned.
        categoryId = 3;
        categoryLevel = 8;

        if (!sdkAppManager.isLogin()) {
            loginTipLayout.setVisibility(View.VISIBLE);
        }

        applyVideoPaddings();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here pairs with the removal in onDestroy, so SocialData stops calling back
        // once the fragment is destroyed.
        followFansManager = SocialData.getInstance();
        followFansManager.addDataListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Logger.debug()) {
            Logger.d("DongtaiFragment",
                     "onCreateView category id is " + categoryId +
                     " level is " + categoryLevel);
        }

        View view = super.onCreateView(inflater, container, savedInstanceState);
        emptyLayout = view.findViewById(R.id.dongtai_empty_layout);
        View recommendEntry = view.findViewById(R.id.dongtai_click_me);
        View loginEntry = view.findViewById(R.id.friend_circle_login_btn);
        loginTipLayout = view.findViewById(R.id.login_tip_layout);
        recommendEntry.setOnClickListener(new RecommendClickListener(this));
        loginEntry.setOnClickListener(new LoginClickListener(this));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        followFansManager.removeDataListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hiding releases the player and clears the visible hint. Showing refreshes when logged
        // in, reapplies the player margins and sets the hint.
        if (hidden) {
            VideoPlayController player = VideoPlayerContext.getPlayerFrom(getActivity());
            if (player != null) {
                player.release();
            }
            setUserVisibleHintCompat(false);
        } else {
            refreshOnResume();
            applyVideoPaddings();
            setUserVisibleHintCompat(true);
        }
    }

}

/*
 * Shows one channel's feed under a ChannelHeaderView that floats over the list. onCreateView finds
 * the header and takes its empty and loading views. onActivityCreated reads the source argument,
 * the channel and the refresh animation. Each onResume rebinds the header and registers it on the
 * EventBus until onPause unregisters it. While the list scrolls, the header follows the spacer row
 * that updateHeader sizes to the header's height, and it hides once that row scrolls away. The
 * host activity's refresh view, if it has one, spins while data loads, calls onTabShown when
 * tapped and hides on a set FlagHolder event.
 */
package com.ss.android.essay.base.feed.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.ss.android.common.app.ActivityInterface;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.ui.view.ActivityBarInfo;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.channel.DiscoveryListManager;
import com.ss.android.essay.base.channel.model.ChannelInfo;
import com.ss.android.essay.base.channel.ui.ChannelHeaderView;
import com.ss.android.essay.base.feed.adapter.multipart.parts.EssayListAdapter;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.main.RefreshViewProvider;
import com.ss.android.essay.base.popup.EssayInfoAction;
import com.ss.android.essay.base.popup.FlagHolder;
import com.ss.android.essay.base.popup.PopupAction;

import de.greenrobot.event.EventBus;

public class ChannelFeedFragment extends BaseFeedFragment2 {
    /**
     * Header drawn over the list. It is set in onCreateView, and the scroll and resume callbacks
     * dereference it without a check.
     */
    private ChannelHeaderView channelHeader;
    /**
     * Value of the "category_source" argument, handed to the header's bind.
     */
    private String categorySource;
    /**
     * Channel looked up in onActivityCreated; its tag labels pull-down refresh events, and it may
     * be null.
     */
    private ChannelInfo channelInfo = null;
    /**
     * Spacer header of the list; it stays null until createHeaderView runs, which is why
     * updateHeader checks it.
     */
    private View emptyHeaderView;
    private Animation refreshAnimation;

    /**
     * Returns the host activity's refresh view, or null when the activity is not a
     * RefreshViewProvider, so every caller checks for null.
     */
    private View getHostView() {
        FragmentActivity hostActivity = getActivity();
        return hostActivity instanceof RefreshViewProvider ? ((RefreshViewProvider) hostActivity)
                .getRefreshView() : null;
    }

    /**
     * Gives the title bar height in pixels, plus the activity bar's height when bit 1 of its flags
     * is set. For example, a 48 px title bar and a flagged 25 px bar give 73.
     */
    public int getTitleBarOffset() {
        ActivityBarInfo titleBarConfig = ((ActivityInterface) getActivity()).getActivityBarInfo();
        if (titleBarConfig != null && (titleBarConfig.getFlags() & 1) != 0) {
            return getResources()
                    .getDimensionPixelOffset(R.dimen.top_title_bar_height) + titleBarConfig.getHeight();
        }
        return getResources().getDimensionPixelOffset(R.dimen.top_title_bar_height);
    }

    @Override
    protected View createHeaderView(LayoutInflater inflater) {
        // Inflated without a parent, so no parent layout params are applied here; updateHeader
        // sizes the spacer later.
        emptyHeaderView = inflater.inflate(R.layout.list_channel_emtty_header_item, null, false);
        return emptyHeaderView;
    }

    @Override
    protected void onScrolledTo(int level) {
        channelHeader.hideHeader();
    }

    @Override
    protected void prepareDetailIntent(Intent intent, FeedItem item) {
        super.prepareDetailIntent(intent, item);
        // The detail screen gets the statistics key bar_feed_ plus the category id; category 12
        // gives bar_feed_12.
        intent.putExtra("action_statistics_string", "bar_feed_" + String.valueOf(categoryId));
    }

    @Override
    protected void dispatchScrollState(AbsListView view, int scrollState) {
        super.dispatchScrollState(view, scrollState);
    }

    @Override
    protected void dispatchScroll(AbsListView view, int scrollOffset, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        super.dispatchScroll(view, scrollOffset, firstVisibleItem, visibleItemCount, totalItemCount);
        // This only acts when a child view exists at that index. Past the first item, the spacer
        // is off-screen, so the header hides; otherwise the header tracks the top row.
        View vHeader = listView.getChildAt(firstVisibleItem);
        if (vHeader != null) {
            if (firstVisibleItem > 0) {
                // 隐藏头部
                channelHeader.hideHeader();
            } else {
                // 跟随移动
                channelHeader.alignBelow(vHeader);
            }
        }
    }

    @Override
    protected void updateEmptyState(boolean loading) {
        super.updateEmptyState(loading);

        // The refresh view spins for as long as dataLoading is set and stops once loading ends.
        View hostView = getHostView();
        if (hostView != null) {
            if (dataLoading) {
                hostView.startAnimation(refreshAnimation);
            } else {
                hostView.clearAnimation();
            }
        }
    }

    @Override
    public void refreshFeed(boolean fromPull) {
        // Falls back to an empty tag when the channel or its tag is missing, so the event label is
        // never null; only pull refreshes are logged.
        String tag = "";
        if (channelInfo != null && channelInfo.tag != null) {
            tag = channelInfo.tag;
        }
        if (fromPull) {
            EventLogger.onEvent(getActivity(), "refresh_pull_down", tag);
        }
        super.refreshFeed(fromPull);
    }

    @Override
    protected int getHeaderHeight() {
        // Before onCreateView finds the header, the base class height is used.
        return channelHeader == null ? super.getHeaderHeight() : channelHeader.getInitHeight();
    }

    protected void updateHeader() {
        // Looks the channel up again on each call, shadowing the field, so the header binds the
        // manager's current data.
        ChannelInfo channelInfo = DiscoveryListManager.getInstance(getActivity()).getChannel(categoryId);

        channelHeader.bind(channelInfo, categorySource,
                ViewUtils.getStatusBarHeight(getActivity()));
        if (null != emptyHeaderView) {
            // The spacer in the list header takes the header's initial height so the first row
            // starts below the overlaid header. refreshView applies the changed LayoutParams.
            int height = channelHeader.getInitHeight();
            View emptyView = emptyHeaderView.findViewById(R.id.channel_list_empty_item_view);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) emptyView.getLayoutParams();
            layoutParams.height = height;
            refreshView();
        }
    }

    @Override
    protected FeedListAdapter createAdapter() {
        int titlebarHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        // The adapter tags its actions with the same bar_feed_ key that detail intents carry.
        String actionFrom = "bar_feed_" + String.valueOf(categoryId);
        return new EssayListAdapter(activity, false, this, shareHelper,
                getTabName(), false, titlebarHeight, "feed", actionFrom, false, 0, true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.channel_essay_list_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        // getArguments is used without a check, so the fragment must be created with an arguments
        // bundle.
        categorySource = args.getString("category_source");
        channelInfo = DiscoveryListManager.getInstance(getActivity()).getChannel(categoryId);
        // Loaded once here and reused by every updateEmptyState call.
        refreshAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.refresh);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The base class inflates the layout, so the header can only be looked up after this call.
        View view = super.onCreateView(inflater, container, bundle);

        // add listener for refresh
        View hostView = getHostView();
        if (hostView != null) {
            // A tap on the refresh view calls onTabShown on this fragment.
            hostView.setOnClickListener(new HostClickListener(this));
        }

        // 初始化header
        channelHeader = (ChannelHeaderView) view.findViewById(R.id.channel_header);
        channelHeader.init(this);

        // These fields, used by the empty-state handling, point at views inside the floating
        // header.
        emptyListView = channelHeader.getEmptyImageView();
        loadingView = channelHeader.getLoadingView();

        return view;
    }

    /**
     * Hides the refresh view while the holder's flag is set and shows it again when the flag is
     * clear.
     */
    public void onEvent(FlagHolder statusHolder) {
        View hostView = getHostView();
        if (hostView != null) {
            if (statusHolder.getFlag()) {
                hostView.setVisibility(View.GONE);
            } else {
                hostView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onEvent(PopupAction action) {
        // Essay info popups first update the adapter's scroll state and are shown here; every
        // other action goes to the base handler.
        if (action instanceof EssayInfoAction) {
            adapter.onListScrolled(listView);
            action.show(getActivity());
        } else {
            super.onEvent(action);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the header gets no bus events while the
        // fragment is paused.
        EventBus.getDefault().unregister(channelHeader);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The header is rebound before it is registered, so the events it receives act on current
        // channel data.
        updateHeader();
        EventBus.getDefault().register(channelHeader);
    }
}

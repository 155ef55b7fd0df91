/*
 * Base fragment for the feed of posts under one activity, with a header showing the activity's
 * banner, join count, deadline, creator and text. The activity comes from ActivityManager2's cache
 * by activityId. Its expiry sets orderType, which in turn sets the request size, whether a saved
 * position is restored and the feed id. onEmptyData builds a FeedRequest and starts a
 * FeedLoadTask. The result comes back through onDataLoaded, which fills the header through
 * bindActivity and, after a local load while the network is up, starts a server load. Subclasses
 * supply the adapter, which must implement ActivityAdapter.
 */
package com.ss.android.essay.base.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.activity.ActivityManager2;
import com.ss.android.essay.base.activity.model.ActivityItem;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.download.ControllerBuilder;
import com.ss.android.essay.base.download.DraweeHelper;
import com.ss.android.essay.base.download.ShareIconManager;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.feed.ui.BaseFeedFragment2;
import com.ss.android.essay.base.feed.worker.FeedLoadTask;
import com.ss.android.essay.base.feed.worker.FeedRequest;
import com.ss.android.newmedia.app.ImageLoader;
import com.ss.android.newmedia.data.ImageInfo;

public abstract class AbsActivityDetailFragment extends BaseFeedFragment2{

    protected SimpleDraweeView banner;
    protected TextView joinCount;
    protected TextView deadline;
    protected TextView creator;
    protected TextView content;

    protected View joinButton;
    protected View shareButton;
    // 2 is used once the activity has expired
    protected int orderType = 1;
    /**
     * Zero means no activity: no request is sent, and the empty view stays visible once loading
     * ends.
     */
    protected long activityId;
    /**
     * When set, the next onDataLoaded clears the list before the new items go in, then resets it;
     * onEmptyData also reads it when offline.
     */
    protected boolean refreshPending;

    protected ImageLoader imageLoader;
    protected ImageCache listHelper;
    protected ShareIconManager imageManager;
    /**
     * Set to the screen width in onActivityCreated; bindActivity scales the banner height from it.
     */
    protected int bannerWidth;
    /**
     * Colors the number at the start of the join-count text, picked for day or night mode in
     * onActivityCreated.
     */
    protected ForegroundColorSpan selectedSpan;

    /**
     * Both listeners read the activity from the cache at click time, so they act on the latest
     * cached item.
     */
    View.OnClickListener joinListener = new JoinClickListener(this);
    View.OnClickListener shareListener2 = new ShareClickListener(this);

    /**
     * onActivityCreated rejects an adapter without this interface; setExpired is called before
     * each load result is shown.
     */
    public interface ActivityAdapter {
        void setExpired(boolean expired);
        void setInteractive(boolean interactive);
    }

    /**
     * Turns an end time in seconds into text and also shows or hides the join button. The
     * remaining time is rounded up: 3601 seconds left gives 2 hours, 90000 seconds gives 2 days,
     * and zero or less hides the button and shows the expired text.
     */
    private String formatDeadline(long endTime) {
        String deadlineTxt;
        // The clock is divided by 1000 first, so both sides are in seconds.
        endTime -=  System.currentTimeMillis() / 1000;
        if (endTime <= 0) {
            joinButton.setVisibility(View.GONE);
            deadlineTxt = getString(R.string.activity_expire);
        } else if (endTime < 24 * 60 * 60) {
            joinButton.setVisibility(View.VISIBLE);
            double hour = endTime * 1.0 / (60 * 60);
            int hourResult = (int) Math.ceil(hour);
            deadlineTxt = String.format(getString(R.string.activity_deadline_hour), hourResult);

        } else {
            joinButton.setVisibility(View.VISIBLE);
            double day = endTime * 1.0 / (60 * 60 * 24);
            int dayResult = (int) Math.ceil(day);
            deadlineTxt = String.format(getString(R.string.activity_deadline_day), dayResult);
        }
        return deadlineTxt;
    }

    @Override
    protected View createHeaderView(LayoutInflater inflater) {
        // Inflated without attaching; the list view only supplies layout parameters.
        View headerView = inflater.inflate(R.layout.past_activity_header, listView, false);
        banner = (SimpleDraweeView) headerView.findViewById(R.id.activity_img);
        joinCount = (TextView) headerView.findViewById(R.id.join_num);
        deadline = (TextView) headerView.findViewById(R.id.dead_line);
        creator = (TextView) headerView.findViewById(R.id.creat_user);
        content = (TextView) headerView.findViewById(R.id.activity_content);
        joinButton = headerView.findViewById(R.id.join);
        shareButton = headerView.findViewById(R.id.share);
        return headerView;
    }

    /**
     * As long as this returns false, onEmptyData sends no request when activityId is 0; subclasses
     * may override it.
     */
    protected boolean canLoadMore() {
        return false;
    }

    @Override
    protected void prepareDetailIntent(Intent intent, FeedItem item) {
        super.prepareDetailIntent(intent, item);
        // Items with no activity get only the base extras.
        if (item.essay.activity != null) {
            intent.putExtra("activity_id", item.essay.activity.remoteId);
            intent.putExtra("activity_order_type", orderType);
        }
    }

    @Override
    public void onDataLoaded(boolean refresh, FeedRequest req) {
        // Results that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }

        ActivityItem actItem = ActivityManager2.getInstance(activity).getCachedItem(activityId);
        // An uncached activity counts as not expired.
        boolean expired = actItem != null && actItem.isExpired();
        ((ActivityAdapter) adapter).setExpired(expired);
        // Clears old items when a reload was requested, or when loading while in order 2, so the
        // new page replaces the old items.
        if (refreshPending || (isLoading && 2 == orderType)) {
            refreshPending = false;
            items.clear();
        }
        super.onDataLoaded(refresh, req);
        if (refresh) {
            bindActivity();
            // A refresh served from local data is followed at once by a server load when the
            // network is up; isLoading is set first so onEmptyData takes the loading branch.
            if (req.fromLocal && NetworkUtils.isNetworkAvailable(activity)) {
                isLoading = true;
                onEmptyData();
            }
        }
    }

    @Override
    protected void updateEmptyState(boolean textInfo) {

        // Passes the loading state up to a parent ActivityTabFragment.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof ActivityTabFragment) {
            ((ActivityTabFragment) parentFragment).setRefreshing(dataLoading);
        }

        if (!dataLoading) {
            stopRefreshing();
            // With no activity id the empty view stays visible; textInfo true picks the empty-list
            // picture and false the timeout picture, each with a day and a night variant.
            if (0 == activityId) {
                emptyListView.setVisibility(View.VISIBLE);
                if (textInfo) {
                    if (appManager.isNightMode()) {
                        emptyListView.setImageResource(R.drawable.ugc_tip_empty_list_night);
                    } else {
                        emptyListView.setImageResource(R.drawable.ugc_tip_empty_list);
                    }
                } else {
                    if (appManager.isNightMode()) {
                        emptyListView.setImageResource(R.drawable.ugc_tip_timeout_night);
                    } else {
                        emptyListView.setImageResource(R.drawable.ugc_tip_timeout);
                    }
                }
            } else {
                emptyListView.setVisibility(View.GONE);
            }
        } else {
            emptyListView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getFeedId() {
        // Both the id and the order go into the feed id, so changing orderType changes the value
        // returned.
        return AppData.composeLongId(activityId, orderType);
    }

    @Override
    protected boolean shouldRestorePosition() {
        // A saved position is restored only in the normal order. Order 2, used once the activity
        // has expired, is not the normal order.
        return 2 != orderType;
    }

    @Override
    protected void onEmptyData() {
        // maxTime and minTime are filled from item ids, not times; startTime carries maxTime only
        // in order 1.
        long maxTime = 0, minTime = 0;
        long startTime = 0;
        int count;
        boolean refreshFirst = false;
        boolean refresh = false;

        ActivityItem actItem = ActivityManager2.getInstance(activity).getCachedItem(activityId);
        // Expiry is checked again before each load, so an activity that ends while the screen is
        // open switches to order 2 from the next request.
        if (actItem != null && actItem.isExpired()) {
            orderType = 2;
        }

        errorLayout.setVisibility(View.GONE);
        emptyListView.setVisibility(View.GONE);

        // An empty list always counts as a fresh load.
        if (items.isEmpty()) {
            isLoading = true;
        }

        boolean hasNetwork = NetworkUtils.isNetworkAvailable(activity);

        // Offline, a fresh load stops with a notice when there are items and no reload was asked,
        // when there is no activity, or when nothing is shown and the feed is not loadable;
        // otherwise it goes on as a refresh request.
        if (!hasNetwork) {
            if (isLoading) {
                if ((!items.isEmpty() && !refreshPending) || 0 == activityId
                        || (items.isEmpty() && !feedState.loadable)) {
                    stopRefreshing();
                    isLoading = false;
                    showNotify(getString(R.string.ss_error_no_connections));
                    updateEmptyState(false);
                    return;
                }
                refresh = true;
            } else if (isLoading || feedState.loadable) {
                refresh = true;
            } else {
                return;
            }
        } else if (isLoading || feedState.refreshable || feedState.loadable) {
            // With network, any one of loading, refreshable or loadable is enough to go on.
            refresh = false;
        } else {
            // Nothing to do: no load is in progress and the feed state allows neither refresh nor
            // more.
            return;
        }

        if (0 == activityId) {
            if (canLoadMore()){
                dataLoading = ActivityManager2.getInstance(activity).loadFirstPage(hasNetwork);
                updateEmptyState(false);
            }
        } else {
            // Set before the request so updateEmptyState hides the empty view and tells a parent
            // tab to show refreshing.
            dataLoading = true;
            updateEmptyState(false);
            if (isLoading) {
                // An empty list asks for the first page, a list without server data passes its
                // first item's id as maxTime, and loading more passes the last item's id as
                // minTime.
                if (items.isEmpty()) {
                    refreshFirst = true;
                } else if (!feedState.hasData) {
                    maxTime = items.get(0).getItemId();
                }
            } else {
                int last = items.size() - 1;
                minTime = items.get(last).getItemId();
            }

            // Each request gets a new number.
            loadCount++;

            // Page size is 20 when refreshing or off Wi-Fi and 30 on Wi-Fi, but always 20 in order
            // 2, where startTime stays 0.
            if (refresh || !NetworkUtils.isWifi(activity)) {
                count = 20;
            } else {
                count = 30;
            }

            if (2 == orderType) {
                count = 20;
            } else {
                startTime = maxTime;
            }

            FeedRequest request = new FeedRequest(loadCount, refresh, listId, activityId, startTime, minTime, count, refreshFirst);
            request.orderType = orderType;

            FeedLoadTask task = new FeedLoadTask(activity, handler, request);
            task.start();
        }
    }

    protected void bindActivity() {
        ActivityItem actItem = ActivityManager2.getInstance(activity).getCachedItem(activityId);
        if (actItem != null) {
            ImageInfo imageInfo = actItem.image;
            // A zero width would divide by zero below, so such an image is treated as missing.
            // Example: bannerWidth 1080 and a 600x400 image give a height of 720.
            boolean hasImage = imageInfo != null && imageInfo.mWidth > 0;
            if (hasImage) {
                ViewGroup.LayoutParams lp =  banner.getLayoutParams();
                int finalHeight = bannerWidth * imageInfo.mHeight / imageInfo.mWidth;
                // Without layout parameters the size cannot be set, so the image is not loaded at
                // all.
                if (null == lp) {
                    hasImage = false;
                } else {
                    lp.width = bannerWidth;
                    lp.height = finalHeight;
                    banner.setLayoutParams(lp);
                }

                if (hasImage) {
                    ControllerBuilder builder = ControllerBuilder.create()
                            .setAutoPlay(true).setImageRequest(banner.getController());
                    DraweeHelper.load(banner, imageInfo, null, builder);
                }
            }
            String countTxt = String.format(getString(R.string.activity_item_user_count), actItem.userCount);
            SpannableString str = new SpannableString(countTxt);
            // Only the leading digits are colored: a count of 125 colors the first 3 characters.
            str.setSpan(selectedSpan, 0, String.valueOf(actItem.userCount).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            joinCount.setText(str);
            deadline.setText(formatDeadline(actItem.endTime));
            creator.setText(String.format(getString(R.string.activity_creater), actItem.userName));
            content.setText(actItem.text);

            // The buttons get no listener until the activity is cached and bound.
            joinButton.setOnClickListener(joinListener);
            shareButton.setOnClickListener(shareListener2);
        }
    }

    @Override
    protected void onPreCreate() {
        // Fixed list id for this feed; every FeedRequest built here carries it.
        listId = 61;
    }

    @Override
    protected boolean shouldShowNotice() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Set up before calling super, so they exist when the base class's setup runs.
        imageManager = new ShareIconManager(getActivity());
        listHelper = new ImageCache();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int maxHeight = getResources().getDimensionPixelOffset(R.dimen.activity_item_banner_max_height);

        bannerWidth = screenWidth;
        imageLoader = new ImageLoader(getActivity(), listHelper, 2,
                2, 2, imageManager, screenWidth, maxHeight);
        super.onActivityCreated(savedInstanceState);
        // A wrong adapter type fails here, before any cast to ActivityAdapter in onDataLoaded.
        if (!(adapter instanceof ActivityAdapter)) {
            throw new IllegalArgumentException("adapter must be instance of AbsActivityDetailFragmentAdapter!");
        }
        ((ActivityAdapter) adapter).setInteractive(true);
        int textColor = appManager.isNightMode() ? R.color.default_selected_night : R.color.default_selected_day;
        selectedSpan = new ForegroundColorSpan(getResources().getColor(textColor));
        // Picks the starting order from the cached activity; with nothing cached, orderType keeps
        // its current value.
        ActivityItem actItem = ActivityManager2.getInstance(activity).getCachedItem(activityId);
        if (actItem != null) {
            if (actItem.isExpired()) {
                orderType = 2;
            } else {
                orderType = 1;
            }
        }
    }
}

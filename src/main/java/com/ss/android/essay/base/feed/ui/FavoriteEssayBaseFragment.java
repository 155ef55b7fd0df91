/*
 * Base for favorite-list screens inside a profile parent fragment: it loads pages of essays, shows
 * tips for empty or timed-out lists, and runs an edit mode for batch deletion. onEmptyData builds
 * a FeedRequest and starts a FeedLoadTask; onDataLoaded merges the answer into items only when its
 * requestId matches the latest loadCount, and updates paging state in feedState. Edit mode is
 * turned on and off by toggleEditMode and ended by onDeleteFinished or by an empty list, and the
 * adapter hears of each change through onLoadingChanged. The delete button's label and enabled
 * state follow the adapter's selected items whenever an IdleAction event arrives.
 */
package com.ss.android.essay.base.feed.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.popup.IdleAction;
import com.ss.android.essay.base.popup.PopupAction;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.feed.worker.FeedLoadTask;
import com.ss.android.essay.base.feed.worker.FeedRequest;
import com.ss.android.essay.base.feed.ui.BaseFeedFragment.FeedListCallback;
import com.ss.android.essay.base.profile.ui.AbsProfileFragment;
import com.ss.android.essay.base.profile.ui.MyProfileFragment;
import com.ss.android.essay.base.widget.ProfileListTipView;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.sdk.ItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏列表的基类,支持在编辑模式下批量删除收藏.
 */
public abstract class FavoriteEssayBaseFragment extends BaseFeedFragment2 {
    /**
     * Flipped only while the adapter is a FeedListCallback; onDataRefreshed forces it false when
     * the list is empty.
     */
    private boolean editMode = false;

    /**
     * The parent fragment, set in onCreate; initViews and getHeaderHeight use it without a null
     * check, while createHeaderView and onScrolledTo allow null.
     */
    private AbsProfileFragment profileFragment;

    /**
     * Created in initAdapterHooks and hidden until a timeout or empty-list tip is needed; hidden
     * again whenever a new request starts.
     */
    protected ProfileListTipView tipView;

    protected View tipHeaderView;

    /**
     * Disables the delete button when nothing is selected and puts the selected count into its
     * label; for example, three selected items fill 3 into batch_delete_info.
     */
    private void updateDeleteButton() {
        if (adapter instanceof FeedListCallback) {
            List<FeedItem> items = ((FeedListCallback)adapter).getItems();
            if (items.isEmpty()) {
                deleteButton.setEnabled(false);
            } else {
                deleteButton.setEnabled(true);
            }
            deleteButton.setText(String.format(getString(R.string.batch_delete_info), items.size()));
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    protected String getTabName() {
        return "essay_fav_tab";
    }

    @Override
    protected void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * 列表为空时的提示,由子类实现.
     */
    protected void onEmptyData2() {
    }

    /**
     * 展示超时的提示
     */
    protected void showTimeoutTip() {
        // The timeout tip appears only on an empty list; a list that already has items keeps
        // showing them.
        if (items.isEmpty()) {
            tipView.setTipInfo(appManager.isNightMode() ? R.drawable.ugc_tip_timeout_night : R.drawable.ugc_tip_timeout);
            tipView.setVisibility(View.VISIBLE);
        }
    }

    protected void updateRefreshing() {
        // Mirrors dataLoading onto the pull-to-refresh spinner.
        refreshLayout.setRefreshing(dataLoading);
    }

    /**
     * 切换编辑(删除)模式.
     */
    public void toggleEditMode() {
        // Does nothing unless the adapter supports selection; onDataRefreshed runs afterwards and
        // turns edit mode back off if the list is empty.
        if (adapter instanceof FeedListCallback) {
            editMode = !editMode;
            ((FeedListCallback) adapter).onLoadingChanged(editMode);
            editToolbar.setVisibility(editMode ? View.VISIBLE:View.GONE);
            onDataRefreshed();
        }
    }

    /**
     * 实现加载header的接口,这里加载了空的headerView.
     */
    @Override
    protected View createHeaderView(LayoutInflater inflater) {
        // Returns null when there is no profile parent.
        return profileFragment != null ? profileFragment.getEmptyHeaderView(): null;
    }

    /**
     * 滑动的回调接口,主要是用来调整滑动的头部结构的.
     */
    @Override
    protected void onScrolledTo(int y) {
        if (profileFragment != null) {
            profileFragment.getProfileInfoView().resetPosition();
        }
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initViews(View containerView, LayoutInflater inflater) {
        super.initViews(containerView, inflater);
        // Adds the parent's second header after the base views are set up, so profileFragment must
        // be non-null by this point.
        listView.addHeaderView(profileFragment.getSecondHeaderView());
    }

    /**
     * 执行取消收藏且数据删除的动作
     */
    @Override
    protected void onItemAttached(FeedItem item) {
        // Only an item actually present in the list triggers the refresh, the toast and
        // share-handler action 5 on its essay; a repeat call for the same item does nothing.
        if (items.remove(item)) {
            notifyDataChanged();
            ViewUtils.showToast(activity, R.string.toast_unfavored, Gravity.CENTER);
            shareHelper.getShareHandler().performAction(5, item.essay);
        }
    }

    @Override
    public void onDataLoaded(boolean fromBackgroud, FeedRequest feedRequest) {
        // Answers that arrive after the view is gone are dropped.
        if (isViewValid()) {
            dataLoading = false;
            updateRefreshing();
            // Only the answer to the latest request counts: each load increments loadCount and
            // uses it as requestId, so an older request finishing late only turns the spinner off
            // above.
            if (feedRequest != null && feedRequest.requestId == loadCount) {
                dataLoading = false;
                // When fromBackgroud is false, an error message is shown unless the code is 19 and
                // items are already listed; the refresh then ends and the timeout tip appears on
                // an empty list.
                if (!fromBackgroud) {
                    if (feedRequest.errorCode != 19 || items.size() <= 0) {
                        showNotify(getString(UrlUtils.getErrorMessageRes(feedRequest.errorCode)));
                    }
                    if (isLoading) {
                        stopRefreshing();
                        isLoading = false;
                    }
                    showTimeoutTip();
                } else {
                    // The flag passed to getFilteredEssays is true only when listId is 54.
                    List<FeedItem> oriData = appManager.getFilteredEssays(feedRequest.data, 54 == listId);
                    List<FeedItem> newItems = new ArrayList<FeedItem>();
                    boolean refresh, needScrollToTop;
                    // On a refresh the list is cleared first, so mergeEssayLists runs against an
                    // empty list and its result replaces the old contents.
                    if (this.isLoading) { // refresh
                        // refresh here marks that a second load is started at the end, when the
                        // network is up: it is set when this refresh began on an empty list and
                        // the answer came from local storage.
                        refresh = items.isEmpty() && feedRequest.fromLocal;
                        items.clear();
                        newItems = appManager.mergeEssayLists(items, oriData);
                        isLoading = false;
                        needScrollToTop = true;
                        // hasMore is updated only from remote answers, while an empty merge clears
                        // hasMoreLocal whatever the source.
                        if (!feedRequest.fromLocal) {
                            feedState.hasMore = feedRequest.hasMore;
                        }
                        if (newItems.isEmpty())
                            feedState.hasMoreLocal = false;
                        // A remote answer that did not come from the network also triggers a follow-up
                        // request.
                        if (!feedRequest.fromLocal && !feedRequest.fromNetwork) {
                            refresh = true;
                        }
                        noticeData = feedRequest.notice;
                        if (feedRequest.notice != null) {
                            needScrollToTop = true;
                            showNoticeTip();
                        }
                    } else { // load more
                        // Loading more: an empty merge ends paging for whichever source answered,
                        // local or remote; a non-empty one keeps local paging open and, for a
                        // remote answer, takes hasMore from it.
                        needScrollToTop = false;
                        refresh = false;
                        newItems = appManager.mergeEssayLists(items, oriData);
                        if (newItems.isEmpty()) {
                            if (feedRequest.fromLocal)
                                feedState.hasMoreLocal = false;
                            else
                                feedState.hasMore = false;
                        } else if (feedRequest.fromLocal)
                            feedState.hasMoreLocal = true;
                        else {
                            feedState.hasMoreLocal = true;
                            feedState.hasMore = feedRequest.hasMore;
                        }
                    }
                    if (!newItems.isEmpty())
                        this.items.addAll(newItems);
                    // The cursor for the next page is the last item's id; an empty list shows the
                    // subclass's empty tip instead.
                    if (items.size() > 0)
                        feedState.cursor = items.get(items.size() - 1).getItemId();
                    else
                        onEmptyData2();
                    notifyDataChanged();
                    if (needScrollToTop && !items.isEmpty())
                        // scroll to top
                        listView.setSelection(0);
                    updateRefreshing();
                    // The follow-up load counts as a refresh because isLoading is set before
                    // onEmptyData is called.
                    if (refresh && NetworkUtils.isNetworkAvailable(activity)) {
                        isLoading = true;
                        onEmptyData();
                    }
                }
            }
        }
    }

    @Override
    protected void refreshData(String source) {
        // Only logs the source under "essay_fav_tab"; loading itself goes through onEmptyData.
        EventLogger.onEvent(getActivity(), "essay_fav_tab", source);
    }

    /**
     * 加载数据,支持下拉刷新和上拉加载更多.
     */
    @Override
    protected void onEmptyData() {
        // cancel delete
        if (isLoading) {
            // onDeleteFinished does nothing when edit mode is already off.
            onDeleteFinished();
        }

        boolean offline = false;
        boolean refresh = false;
        // An empty list always loads as a refresh, whatever isLoading was before.
        if (this.items.isEmpty()) {
            refresh = true;
            isLoading = true;
        }
        // offline means the request reads local data: there is no network, or this is a load-more
        // and the server has no more pages.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            offline = true;
        } else if (!isLoading) { // load more don't need refresh
            if (!feedState.hasMore) {
                offline = true;
            }
        }

        // has no data
        if (!isLoading && offline && !feedState.hasMoreLocal) {
            // A load-more with neither remote nor local pages left only stops the spinner and
            // sends nothing.
            stopRefreshing();
        } else {
            long offset = 0L;
            long cursor = 0L;
            // load more
            if (!isLoading) {
                // A load-more needs a positive stored cursor; without one, paging is marked
                // finished and the method returns before loadCount or dataLoading change.
                if (!items.isEmpty()) {
                    offset = feedState.cursor;
                }
                if (offset <= 0) {
                    feedState.hasMore = false;
                    feedState.hasMoreLocal = false;
                    return;
                }
                if (!items.isEmpty()) {
                    // cursor carries the last essay's updateTime, while offset carries the stored
                    // item id.
                    cursor = items.get(items.size() - 1).essay.updateTime;
                }
            }

            // The new loadCount becomes this request's id so onDataLoaded can discard older
            // answers.
            loadCount += 1;
            dataLoading = true;
            updateRefreshing();
            // Pages hold 20 items, or 30 on Wi-Fi when reading remote data.
            int count = 20;
            if (!offline && NetworkUtils.isWifi(activity)) {
                count = 30;
            }
            FeedRequest request = new FeedRequest(loadCount, offline, listId, userId, 0, offset, cursor, 0, count, refresh);
            FeedLoadTask task = new FeedLoadTask(activity, handler, request);
            task.start();
            // Any visible tip is hidden while a request is in flight.
            tipView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getHeaderHeight() {
        // Sums the profile info view's initial height and the second header's measured height,
        // which is 0 until that header has been measured.
        return profileFragment.getProfileInfoView().getInitHeight() + profileFragment.getSecondHeaderView().getMeasuredHeight();
    }

    @Override
    protected void initAdapterHooks() {
        super.initAdapterHooks();
        // The tip view sits in a list header so it scrolls with the list; it starts hidden.
        tipHeaderView = LayoutInflater.from(activity).inflate(R.layout.profile_list_tip_header_wrapper, null, false);
        tipView = (ProfileListTipView)tipHeaderView.findViewById(R.id.profile_tip_view_layout);
        listView.addHeaderView(tipHeaderView);
        tipView.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.favorite_essay_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // items is reset to a new empty list after the base setup and before the entry event is
        // logged.
        initData();
        refreshData("enter");

        // Both buttons were looked up in onCreateView, which runs before this.
        deleteButton.setOnClickListener(new DeleteConfirmClickListener(this));
        cancelButton.setOnClickListener(new DeleteCancelClickListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null parent leaves profileFragment null, which createHeaderView and onScrolledTo
        // allow.
        profileFragment = (AbsProfileFragment) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // These views come from the layout given by getLayoutId and are used by the edit-mode and
        // delete-button code.
        editToolbar = v.findViewById(R.id.profile_edit_toolbar);
        deleteButton = (TextView)v.findViewById(R.id.edit_del);
        cancelButton = (TextView)v.findViewById(R.id.edit_cancel);
        return v;
    }

    @Override
    public void onEvent(PopupAction action) {
        // IdleAction events only refresh the delete button; every other action goes to the base
        // class.
        if (action instanceof IdleAction) {
            // 显示选中总数.
            updateDeleteButton();
        } else {
            super.onEvent(action);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Leaving the screen ends edit mode if it is on.
        onDeleteFinished();
    }

    /**
     * 退出编辑模式.
     */
    @Override
    protected void onDeleteFinished() {
        // Does nothing outside edit mode, so onStop, the cancel button and onEmptyData can call it
        // at any time.
        if (adapter instanceof FeedListCallback && editMode) {
            // 编辑模式取反.
            editMode = !editMode;
            ((FeedListCallback)adapter).onLoadingChanged(editMode);
            // 隐藏编辑工具栏
            editToolbar.setVisibility(editMode ? View.VISIBLE:View.GONE);
            // 如果是Fragment-个人类型的面板.
            if (profileFragment instanceof MyProfileFragment) {
                ((MyProfileFragment)profileFragment).showToolbar();
            }
            onDataRefreshed();
        }
    }

    /**
     * 删除选中的收藏,没有网络时提示错误.
     */
    @Override
    protected void onDataCleared() {
        // Without a network nothing is deleted and the selection stays as it was.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ViewUtils.showToast(activity, R.string.ss_error_no_connections);
        } else {
            if (adapter instanceof FeedListCallback) {
                List<FeedItem> items = ((FeedListCallback)adapter).getItems();
                deleteItems(items, ItemType.ESSAY);
                updateDeleteButton();
                // The parent's list count is lowered by the number of selected items, or by 0 when
                // the selection is null.
                if (profileFragment instanceof MyProfileFragment) {
                    ((MyProfileFragment)profileFragment).decreaseListCount(items != null ? items.size():0);
                }
            }
        }
    }

    /**
     * 列表为空时退出编辑模式.
     */
    @Override
    protected void onDataRefreshed() {
        // For listId 55 edit mode is left as it is even on an empty list; otherwise an empty list
        // ends edit mode without the parent-toolbar step that onDeleteFinished takes.
        if (55 != listId) {
            if (adapter instanceof FeedListCallback && items.isEmpty()) {
                editMode = false;
                ((FeedListCallback)adapter).onLoadingChanged(editMode);
                editToolbar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initData() {
        // Called from onActivityCreated, replacing any earlier list.
        items = new ArrayList<FeedItem>();
    }
}

/*
 * Base fragment for a profile's essay lists that adds paged loading, a refresh indicator and an
 * edit mode for deleting items. onEmptyData builds a FeedRequest from the current items and starts
 * a FeedLoadTask. The reply comes back through onDataLoaded, which drops stale replies by
 * requestId, replaces or merges items and updates feedState's more-flags. Two shared flags steer
 * both methods: isLoading marks a refresh from the top, and dataLoading marks a request in flight.
 * toggleEditMode and onDeleteFinished switch edit mode, and deletions are applied in onDataCleared
 * or DeleteConfirmListener.
 */
package com.ss.android.essay.base.feed.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.feed.worker.FeedLoadTask;
import com.ss.android.essay.base.feed.worker.FeedRequest;
import com.ss.android.essay.base.popup.IdleAction;
import com.ss.android.essay.base.popup.PopupAction;
import com.ss.android.essay.base.profile.ui.AbsProfileFragment;
import com.ss.android.essay.base.profile.ui.MyProfileFragment;
import com.ss.android.essay.base.widget.ProfileListTipView;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.sdk.app.OnListUpdateListener;
import com.ss.android.sdk.app.SpipeDataManager;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileEssayListFragment extends BaseFeedFragment2 implements OnListUpdateListener {

    protected View tipHeaderView;
    protected ProfileListTipView listTipView;
    /**
     * Set in onCreate from the parent fragment; getHeaderHeight and initViews use it without a
     * null check.
     */
    protected AbsProfileFragment profileParent;
    /**
     * Changes only in toggleEditMode, onDeleteFinished and onDataRefreshed, and each of them also
     * pushes the value to the adapter and the toolbar.
     */
    private boolean editMode = false;

    /**
     * Runs when a list ends up empty; only a logged-out user reaches reloadOrRefresh, which clears
     * the list except for listId 53.
     */
    private void checkLoginState() {
        // when login out, refresh the user list
        if (!sdkAppManager.isLogin()) {
            reloadOrRefresh();
        }
    }

    @Override
    protected View createHeaderView(LayoutInflater inflater) {
        // The header comes from the parent; with no parent, no header is returned.
        return profileParent != null ? profileParent.getEmptyHeaderView() : null;
    }

    @Override
    protected void onDeleteFinished() {
        // Has no effect unless edit mode is on and the adapter supports selection, so calls from
        // onStop or onEmptyData outside edit mode change nothing.
        if (adapter instanceof BaseFeedFragment.FeedListCallback && editMode) {
            editMode = false;
            ((BaseFeedFragment.FeedListCallback) adapter).onLoadingChanged(editMode);
            editToolbar.setVisibility(editMode ? View.VISIBLE : View.GONE);
            // Only a MyProfileFragment parent is told, through showToolbar.
            if (profileParent instanceof MyProfileFragment) {
                MyProfileFragment profileFragment = (MyProfileFragment) profileParent;
                profileFragment.showToolbar();
            }
            onDataRefreshed();
        }
    }

    @Override
    protected int getHeaderHeight() {
        // Before layout the second header measures 0, so the profile_second_view_height dimension
        // is used instead. Example: an initial height of 300 px, an unmeasured header and a 48 px
        // dimension give 348.
        int viewHeight = profileParent.getProfileInfoView().getInitHeight();
        int headHeight = profileParent.getSecondHeaderView().getMeasuredHeight();
        headHeight = headHeight == 0 ?
                getResources().getDimensionPixelOffset(R.dimen.profile_second_view_height) :
                headHeight;
        return headHeight + viewHeight;
    }

    @Override
    protected abstract String getTabName();

    @Override
    protected void initData() {
        // The stored position for listId is reset to an empty first page with both more-flags on
        // and no local page loaded, so loading starts from the top.
        feedState = appManager.getListPosition(listId);
        feedState.items = new ArrayList<>();
        feedState.position = 0;
        feedState.hasMore = true;
        feedState.hasMoreLocal = true;
        feedState.localLoaded = false;

        items = new ArrayList<FeedItem>();
    }

    @Override
    protected void onDataCleared() {
        int count = 0;
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ViewUtils.showToast(activity, R.string.ss_error_no_connections);
        } else {
            // Without a selection-capable adapter, nothing is deleted and no toast appears.
            if (!(adapter instanceof BaseFeedFragment.FeedListCallback)) {
                return;
            }

            BaseFeedFragment.FeedListCallback adapter = (BaseFeedFragment.FeedListCallback) this.adapter;
            // Every selected item is removed from items by equality, then the whole selection is
            // passed at once to appManager.preloadEssays.
            List<FeedItem> deleteItems = adapter.getItems();
            count = deleteItems.size();
            for (int index = 0; index < count; ++index) {
                FeedItem item = deleteItems.get(index);
                items.remove(item);
            }

            appManager.preloadEssays(deleteItems);
            notifyDataChanged();

            FragmentActivity activity = getActivity();
            if (activity != null) {
                ViewUtils.showToast(activity, R.string.ugc_toast_delete_success);
            }

            // onDeleteFinished leaves edit mode; updateDeleteButton then reloads the button's
            // enabled state and count from the adapter.
            onDeleteFinished();
            updateDeleteButton();
            if(profileParent instanceof MyProfileFragment) {
                MyProfileFragment fragment = (MyProfileFragment)profileParent;
                // The parent's list count drops by the number of items just deleted.
                fragment.decreaseListCount(deleteItems != null ? deleteItems.size() : 0);
            }
        }
    }

    @Override
    protected void onDataRefreshed() {
        // An empty list leaves nothing to select, so edit mode is switched off; listId 53 keeps
        // its edit state.
        if (listId != 53 &&
                adapter instanceof BaseFeedFragment.FeedListCallback &&
                items.isEmpty()) {
            editMode = false;
            ((BaseFeedFragment.FeedListCallback) adapter).onLoadingChanged(false);
            editToolbar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onEmptyData() {
        // For listId 52, a logged-out user is sent to reloadOrRefresh instead of a request.
        if (listId == 52 && !sdkAppManager.isLogin()) {
            reloadOrRefresh();
            return;
        }

        // A refresh from the top first leaves edit mode.
        if (isLoading) {
            onDeleteFinished();
        }

        // Offline requests go out with fromCursor true; listId 53 returns before sending one.
        boolean fromCursor = false;
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            fromCursor = true;
            if (listId == 53) {
                // publish只走网络，不走数据库
                showTimeoutTip();
                if (items.size() > 0) {
                    showNotify(getString(R.string.network_unavailable));
                }
                return;
            } else {
                // Offline with local pages used up, a refresh shows the timeout tip and, if items
                // remain, a notice; paging just stops.
                if (isLoading && !feedState.hasMoreLocal) {
                    showTimeoutTip();
                    if (items.size() > 0) {
                        showNotify(getString(R.string.network_unavailable));
                    }
                    return;
                }

                if (!isLoading && !feedState.hasMoreLocal) {
                    return;
                }
            }
        } else if (!isLoading && !feedState.hasMore) {
            return;
        }

        // dataLoading is set before the request, so checkLoadMore cannot start a second one.
        dataLoading = true;
        updateRefreshState();
        long firstValueId = 0;
        long lastValueId = 0;
        // A refresh anchors on the first item's id, or 0 when the list is empty or a local page
        // was loaded; paging anchors on the last item's id. Example: paging over ids 900 down to
        // 871 sends lastValueId 871.
        if (isLoading) {
            firstValueId = (items.isEmpty() || feedState.localLoaded) ? 0 : items.get(0).getItemId();
        } else {
            int size = items.size();
            if (size > 0) {
                lastValueId = items.get(size - 1).getItemId();
            }
        }

        // loadCount becomes the request id, and onDataLoaded ignores replies whose id is not the
        // latest, so a slow older request is dropped.
        ++loadCount;
        int limit = 20;
        // The page size is 30 only for network requests on Wi-Fi; offline requests always ask for
        // 20.
        if (!fromCursor && NetworkUtils.isWifi(activity)) {
            limit = 30;
        }
        FeedRequest request = new FeedRequest(loadCount, fromCursor, listId, userId,
                firstValueId, lastValueId, limit, true);
        new FeedLoadTask(activity, handler, request).start();
        // The tip hides when a request starts; showTimeoutTip or onEmptyList can show it again
        // once the reply arrives.
        listTipView.setVisibility(View.GONE);
    }

    @Override
    protected void initAdapterHooks() {
        super.initAdapterHooks();
        // The tip sits in its own list header, so it scrolls with the rows; it starts out hidden.
        tipHeaderView = (LayoutInflater.from(activity))
                .inflate(R.layout.profile_list_tip_header_wrapper, null, false);
        listTipView = (ProfileListTipView) tipHeaderView.
                findViewById(R.id.profile_tip_view_layout);
        listView.addHeaderView(tipHeaderView);
        listTipView.setVisibility(View.GONE);
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater) {
        super.initViews(view, inflater);
        // Needs profileParent set; getHeaderHeight measures this same header.
        listView.addHeaderView(profileParent.getSecondHeaderView());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.my_essay_list_fragment;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The listeners are attached here because onCreateView has already looked up the buttons.
        deleteButton.setOnClickListener(new DeleteEditClickListener(this));
        cancelButton.setOnClickListener(new CancelEditClickListener(this));
        // This fragment is registered with sdkAppManager as an auth listener.
        sdkAppManager.addAuthListener(this);

        // 记录进入
        refreshData("enter");
    }

    @Override
    protected void onItemAttached(FeedItem item) {
        // An item action from the list opens a single-item delete confirmation.
        confirmDelete(item);
    }

    @Override
    protected void onScrolledTo(int v) {
        if (profileParent != null) {
            // Any scroll resets the parent's profile info view, whatever the value of v.
            profileParent.getProfileInfoView().resetPosition();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A parent that is not an AbsProfileFragment fails here with ClassCastException.
        this.profileParent = (AbsProfileFragment) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // 编辑工具栏.
        editToolbar = rootView.findViewById(R.id.profile_edit_toolbar);
        // These lookups run after super inflates the root, so the layout from getLayoutId must
        // contain these ids.
        deleteButton = (TextView) rootView.findViewById(R.id.edit_del);
        cancelButton = (TextView) rootView.findViewById(R.id.edit_cancel);
        return rootView;
    }

    @Override
    public void onEvent(PopupAction event) {
        // An IdleAction only refreshes the delete button and never reaches the parent.
        if (event instanceof IdleAction) {
            updateDeleteButton();
            return;
        }
        super.onEvent(event);
    }

    @Override
    public void onDataLoaded(boolean success, FeedRequest request) {
        // dataLoading is cleared before the id check, so even a stale reply stops the refresh
        // indicator.
        if (isActive()) {
            dataLoading = false;
            updateRefreshState();
            if (request != null && request.requestId == loadCount) {
                if (!success) {
                    // Error 19 shows no message while items are listed, and error 105 shows no
                    // timeout tip.
                    if (request.errorCode != 19 || items.size() <= 0) {
                        showNotify(getString(UrlUtils.getErrorMessageRes(request.errorCode)));
                    }
                    if (isLoading) {
                        stopRefreshing();
                        isLoading = false;
                    }
                    if (request.errorCode != 105) {
                        showTimeoutTip();
                    }
                    updateRefreshState();
                } else {
                    // appManager.processEssayList turns request.data into items; its last flag is
                    // true only for listId 52.
                    List<FeedItem> items = appManager.processEssayList(request.data,
                            false, listId == 52);
                    List<FeedItem> mergeItems = new ArrayList<FeedItem>();
                    if (isLoading) {
                        // A refresh replaces the current items when it returned some, unless it is
                        // a local page with a positive minTime; any items kept are merged with the
                        // new ones.
                        if (!items.isEmpty() &&
                                (request.minTime <= 0 || !request.fromLocal)) {
                            this.items.clear();
                        }
                        if (!this.items.isEmpty()) {
                            items = appManager.mergeEssayLists(this.items, items);
                        }
                        int size = items.size();
                        noticeData = request.notice;
                        if (size > 0) {
                            // A network result resets the more-flags so paging starts over; a
                            // local result leaves them as they are.
                            if (!request.fromLocal) {
                                feedState.hasMore = true;
                                feedState.localLoaded = false;
                                feedState.hasMoreLocal = true;
                            }
                            // 新数据排在已有数据之前
                            items.addAll(this.items);
                            // this.items is emptied here and refilled by the addAll below, so the
                            // list ends as the new items followed by the old ones.
                            this.items.clear();
                            if (request.notice != null) {
                                showNoticeTip();
                            }
                        } else if (request.fromLocal) {
                            showNotify(getString(R.string.network_unavailable));
                            showTimeoutTip();
                        } else if (request.notice != null) {
                            showNoticeTip();
                        }
                        isLoading = false;
                        // A network refresh that leaves listId 52 empty checks the login again,
                        // which empties the view for a logged-out user.
                        if (!request.fromLocal && items.size() == 0 && this.items.size() == 0 &&
                                listId == 52) {
                            checkLoginState();
                        }
                    } else {
                        // An empty page clears hasMore or hasMoreLocal, depending on the source; a
                        // non-empty local page sets localLoaded, so the next refresh anchors at id
                        // 0.
                        items = appManager.mergeEssayLists(this.items, items);
                        boolean hasMore = !items.isEmpty();
                        if (request.fromLocal) {
                            feedState.hasMoreLocal = hasMore;
                        }
                        if (!request.fromLocal) {
                            feedState.hasMore = hasMore;
                        }
                        if (hasMore && request.fromLocal) {
                            feedState.localLoaded = true;
                        }
                    }

                    if (!items.isEmpty()) {
                        this.items.addAll(items);
                        notifyDataChanged();
                    }
                    if (isLoading) {
                        // After a refresh the list jumps back to its first row.
                        listView.setSelection(0);
                    }
                    updateRefreshState();
                    onDataRefreshed();
                    // An empty list still notifies the adapter so cleared rows disappear;
                    // onEmptyList then lets a subclass show its empty tip.
                    if (this.items.isEmpty()) {
                        notifyDataChanged();
                        onEmptyList();
                    } else {
                        listTipView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    protected void onEmptyList() {
    }

    @Override
    public void onResume() {
        // With no items, resuming counts as a refresh from the top; the flag is set before
        // super.onResume runs.
        if (items.size() == 0) {
            isLoading = true;
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen always ends edit mode.
        onDeleteFinished();
    }

    @Override
    public void onUpdated(boolean isSuccess, int what) {
        if (isActive()) {
            reloadOrRefresh();
        }
    }

    /**
     * Never reloads listId 53. A logged-in user with an empty list gets a refresh from the top; a
     * logged-out user gets a cleared list, a stopped indicator and the empty state.
     */
    private void reloadOrRefresh() {
        if (listId != 53) {
            if (SpipeDataManager.getInstance().isLogin()) {
                if (items.isEmpty()) {
                    isLoading = true;
                    onEmptyData();
                }
            } else {
                items.clear();
                notifyDataChanged();
                refreshLayout.setRefreshing(false);
                onEmptyList();
            }
        }
    }

    @Override
    public void setItemSelected(FeedItem item, boolean selected) {
        super.setItemSelected(item, selected);
        // After a selection change, an empty list checks the login again.
        if (items.isEmpty()) {
            checkLoginState();
        }
    }

    private void showTimeoutTip() {
        // The timeout tip shows only over an empty list, with the night image in night mode.
        if (items.isEmpty()) {
            int imgRes = appManager.isNightMode() ? R.drawable.ugc_tip_timeout_night :
                                         R.drawable.ugc_tip_timeout;
            listTipView.setTipInfo(imgRes);
            listTipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void checkLoadMore() {
        // Ignored while a request is in flight. isLoading false makes onEmptyData page from the
        // last item.
        if (!dataLoading) {
            isLoading = false;
            onEmptyData();
        }
    }

    protected void updateRefreshState() {
        // The indicator follows dataLoading, so it spins only while a request is in flight.
        refreshLayout.setRefreshing(dataLoading);
    }

    /**
     * After the switch, onDataRefreshed turns edit mode off again right away if the list is empty,
     * except for listId 53.
     */
    public void toggleEditMode() {
        if (adapter instanceof BaseFeedFragment.FeedListCallback) {
            editMode = ! editMode;
            ((BaseFeedFragment.FeedListCallback) adapter).onLoadingChanged(editMode);
            editToolbar.setVisibility(editMode ? View.VISIBLE : View.GONE);
            onDataRefreshed();
        }
    }

    private void confirmDelete(FeedItem item) {
        AlertDialog.Builder builder = DialogFactory.createBuilder(activity);
        builder.setMessage(getString(R.string.batch_delete_one_publish_info));
        builder.setPositiveButton(R.string.batch_label_confirm_delete,
                new DeleteConfirmListener(this, item));
        // The negative button has no listener, so cancelling only dismisses the dialog.
        builder.setNegativeButton(R.string.batch_label_cancel_delete, null);
        builder.show();
    }

    private void updateDeleteButton() {
        if  (adapter instanceof BaseFeedFragment.FeedListCallback) {
            BaseFeedFragment.FeedListCallback adapter = (BaseFeedFragment.FeedListCallback) this.adapter;
            List<FeedItem> selectedItems = adapter.getItems();
            if (selectedItems.isEmpty()) {
                deleteButton.setEnabled(false);
            } else {
                deleteButton.setEnabled(true);
            }
            // The label carries the selection count; for example, 3 selected items fill
            // batch_delete_info with 3. At 0 the button is also disabled.
            deleteButton.setText(String.format(getString(R.string.batch_delete_info),
                    selectedItems.size()));
        }
    }

}

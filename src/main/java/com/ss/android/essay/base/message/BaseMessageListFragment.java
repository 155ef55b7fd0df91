/*
 * Shows a pull-to-refresh, paged list of message items backed by a UserListManager model, leaving
 * layout, adapter, model, error display and load preparation to subclasses. onCreateView inflates
 * the layout and a non-selectable footer. onActivityCreated then builds the model and adapter in
 * initList and registers this fragment as the model's listener. The model's callbacks
 * (onLoadStarted, onListChanged, onStateChanged) copy its items into the shared items list. They
 * also update the pull spinner, footer, empty view and a timed notice banner. Loads start from a
 * pull (loadData), from scrolling to the end (tryLoadMore), or from resuming or unhiding
 * (loadIfEmpty).
 */
package com.ss.android.essay.base.message;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.app.Lifecycle;
import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.panel.PanelItem;
import com.ss.android.common.panel.ItemPanel;
import com.ss.android.common.util.ListenerList;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.base.NightModeManager;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.app.CommentHostActivity;
import com.ss.android.newmedia.app.TipShower;
import com.ss.android.newmedia.data.ResultExtra;
import com.ss.android.sdk.BaseCommentDialog;
import com.ss.android.sdk.app.LoadStateView;
import com.ss.android.sdk.app.SpipeDataManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseMessageListFragment<T extends MessageItem, V extends BaseAdapter>
        extends BaseFragment implements UserListManager.ListListener, CommentHostActivity {

    /**
     * When false, refreshLayout is never looked up and stays null, which is why every use of it is
     * null-checked.
     */
    protected final boolean swipeEnabled;

    protected BaseMessageListFragment(boolean enableSwipe) {
        swipeEnabled = enableSwipe;
    }

    protected TextView notifyView;
    protected View emptyView;
    protected View contentView;
    protected ImageView emptyImage;
    protected TextView addFriendButton;
    protected TextView loginButton;
    protected SwipeRefreshLayout refreshLayout;
    protected ListView listView;
    protected TextView footerText;
    protected TextView footerMore;
    /**
     * Every registered listener is told of each onListChanged result, even when the view is no
     * longer valid.
     */
    protected ListenerList<ResultListener> listeners = new ListenerList<>();
    protected UserListManager<T> listModel;
    /**
     * This exact list is handed to createAdapter, so reloadData and refreshList refill it in place
     * rather than reassigning it; the adapter only sees new contents after notifyDataSetChanged.
     */
    protected final List<T> items = new ArrayList<>();
    protected V adapter;
    protected boolean nightMode = false;
    /**
     * Set from loadData's forceRefresh flag. It suppresses the "N updates" banner for that load
     * and is cleared after every onListChanged.
     */
    protected boolean refreshRequested = false;
    protected ItemPanel popupMenu;
    protected PanelItem diggAction;
    protected PanelItem buryAction;
    protected PanelItem deleteAction;
    /**
     * Posted on notifyView by showNotify after the display time. It is removed before each new
     * message, so only the latest message's timer is pending.
     */
    protected Runnable hideNotifyTask = new DelayedRefreshRunnable(this);
    protected FooterHolder footer;
    protected com.ss.android.sdk.app.SpipeDataManager accountManager;
    protected BaseCommentDialog listHelper;
    protected TipShower exposureHelper;
    protected AppData appData;

    public interface ResultListener {
        void onResult(boolean resetParams, int errCode, int count, ResultExtra extra);
    }

    protected abstract V createAdapter(Context context, List<T> items);

    protected abstract UserListManager<T> createModel(Context context);

    void logEvent(String event) {
        EventLogger.onEvent(getActivity(), "notification", event);
    }

    void hideNotify() {
        if (isViewValid() && notifyView != null) {
            notifyView.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the TipShower lazily on the first call. It returns without action if the fragment
     * has no activity, and does nothing while listView is null.
     */
    @Override
    public void showTip(int firstVisibleItem, int visibleItemCount) {
        FragmentActivity parent;
        if (exposureHelper == null) {
            parent = getActivity();
            if (parent == null) {
                return;
            }

            exposureHelper = new TipShower(parent);
        }

        ListView listView2 = listView;
        if (listView2 != null) {
            exposureHelper.showTip(listView2, firstVisibleItem, visibleItemCount);
        }

    }

    /**
     * Fires when the last visible position reaches the total, e.g. first 15 plus visible 6 equals
     * total 21. A list holding only the footer view (total 1) or an empty adapter never triggers a
     * load.
     */
    protected void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 1 && totalItemCount == firstVisibleItem + visibleItemCount && adapter.getCount() != 0) {
            tryLoadMore();
        }

    }

    protected abstract void showError(String message);

    /**
     * A null text is ignored. The pending hide is removed before the new text is shown so an
     * earlier message's timer cannot cut the new one short.
     */
    protected void showNotify(String text, long showTimeMs) {
        if (isViewValid() && notifyView != null && text != null) {
            onNotifyHide();
            notifyView.removeCallbacks(hideNotifyTask);
            notifyView.setText(text);
            notifyView.setVisibility(View.VISIBLE);
            notifyView.postDelayed(hideNotifyTask, showTimeMs);
        }

    }

    /**
     * Copies a snapshot of the model's items. Only with forceRefresh are the adapter notified and
     * the list scrolled; a scrollTo of -1 skips the scroll, and the upper bound includes adapter
     * count itself.
     */
    protected void reloadData(boolean forceRefresh, int scrollTo) {
        items.clear();
        items.addAll(listModel.getItems());
        if (forceRefresh) {
            adapter.notifyDataSetChanged();
            if (scrollTo >= 0 && scrollTo <= adapter.getCount()) {
                listView.setSelection(scrollTo);
            }
        }

    }

    /**
     * hasData is captured before any reload, so the update and rest banners appear only if the
     * list already showed items. Branches: an error code above 0 shows the unknown error. For
     * unread 3, the list jumps to the top and the update pattern is formatted with 3, unless extra
     * was handled, the list was empty, or this was a forced refresh. Zero unread without reset
     * shows the rest notice; otherwise only extra is handled.
     */
    @Override
    public void onListChanged(boolean resetParams, int errCode, int unreadCount, ResultExtra extra) {
        if (isViewValid()) {
            boolean hasData = !items.isEmpty();
            if (resetParams) {
                reloadData(true, -1);
            }

            if (errCode > 0) {
                showNotifyText(getString(R.string.ss_error_unknown));
            } else if (unreadCount > 0) {
                listView.setSelection(0);
                if ((extra == null || !handleResultData(extra)) && hasData && !refreshRequested) {
                    showNotifyText(String.format(getString(R.string.ss_pattern_update), unreadCount));
                }
            } else if (unreadCount == 0 && !resetParams) {
                if ((extra == null || !handleResultData(extra)) && hasData) {
                    showRestNotice();
                }
            } else if (extra != null) {
                handleResultData(extra);
            }

            updateView();
        }

        // Runs even when the view is gone, so the forced-refresh flag never leaks into the next
        // result.
        refreshRequested = false;
        Iterator listener = listeners.iterator();

        while (listener.hasNext()) {
            ResultListener listener1 = (ResultListener) listener.next();
            if (listener1 != null) {
                listener1.onResult(resetParams, errCode, unreadCount, extra);
            }
        }

    }

    /**
     * Hook for subclasses. Returning true suppresses the update and rest banners in onListChanged.
     */
    protected boolean handleResultData(ResultExtra extra) {
        return false;
    }

    /**
     * Banners stay visible for 1.5 seconds.
     */
    protected void showNotifyText(String text) {
        showNotify(text, 1500L);
    }

    protected void onLoadingChanged(boolean loading) {
    }

    protected boolean canAutoRefresh(Context context) {
        return false;
    }

    protected abstract int getLayoutId();

    protected abstract void onRefreshState(boolean refreshing);

    /**
     * Same refill as reloadData, without any scrolling.
     */
    protected void refreshList(boolean forceRefresh) {
        items.clear();
        items.addAll(listModel.getItems());
        if (forceRefresh) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * While loading the empty view is hidden. When idle and empty, the image is chosen with
     * priority login needed, then no network, then plain empty. The add-friend button shows only
     * in the last case.
     */
    protected void updateEmptyView(boolean loading) {
        if (isViewValid()) {
            if (loading) {
                emptyView.setVisibility(View.GONE);
            } else if (items.isEmpty()) {
                FragmentActivity activity = getActivity();
                int loginVis = View.GONE;
                int addFriendVis = View.GONE;
                if (isLoginRequired() && !accountManager.isLogin()) {
                    emptyImage.setImageResource(getNoLoginImageRes());
                    loginVis = View.VISIBLE;
                } else if (activity != null && !NetworkUtils.isNetworkAvailable(activity)) {
                    emptyImage.setImageResource(getNoNetworkImageRes());
                    loginVis = View.GONE;
                } else {
                    emptyImage.setImageResource(getEmptyImageRes());
                    loginVis = View.GONE;
                    addFriendVis = View.VISIBLE;
                }

                if (loginButton != null) {
                    loginButton.setVisibility(loginVis);
                }

                if (addFriendButton != null) {
                    addFriendButton.setVisibility(addFriendVis);
                }

                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * If the model is already loading, the pull spinner is stopped and a loading hint shown
     * instead of starting a second load. prepareLoad runs before the network and login checks, so
     * it runs even when the load is then abandoned. Each abandoned path stops the spinner itself.
     */
    protected void loadData(boolean forceRefresh) {
        if (isViewValid()) {
            if (listModel.isLoading()) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }

                showNotifyText(getString(R.string.ss_hint_loading));
            } else {
                FragmentActivity activity = getActivity();
                prepareLoad();
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }

                    showNotifyText(getString(R.string.ss_error_no_connections));
                } else if (isLoginRequired() && !accountManager.isLogin()) {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }

                    showNotifyText(getString(R.string.ss_hint_not_login));
                } else {
                    refreshRequested = forceRefresh;
                    listModel.refresh();
                }
            }
        }

    }

    protected boolean isLoginRequired() {
        return true;
    }

    protected int getEmptyImageRes() {
        return R.drawable.social_error_tip_no_update;
    }

    protected abstract void prepareLoad();

    protected abstract void initViews();

    protected abstract int getFooterLayoutId();

    protected void onPrepare() {
    }

    /**
     * Order matters: the model must exist before reloadData reads it, and listView must already be
     * inflated by onCreateView. The notice banner's top margin is set to the spinner's end offset
     * so it sits below the spinner. This cast requires notifyView's parent to be a RelativeLayout.
     * With the use_cached_list argument the list is refilled and scrolled to the model's unread
     * count; otherwise scrollTo stays -1 and no second reload happens.
     */
    protected void initList() {
        Context context = getActivity();
        accountManager = SpipeDataManager.getInstance();
        appData = AppData.initAdSdkIfNeeded();
        if (listModel == null) {
            listModel = createModel(context);
        }

        items.clear();
        reloadData(false, -1);
        adapter = createAdapter(context, items);
        if (adapter instanceof AbsListView.RecyclerListener) {
            listView.setRecyclerListener((AbsListView.RecyclerListener) adapter);
        }

        if (adapter instanceof Lifecycle) {
            registerLifecycle((Lifecycle) adapter);
        }

        listView.setAdapter(adapter);
        if (refreshLayout != null) {
            int colorRes = R.color.s4;
            if (AppData.initAdSdkIfNeeded().isNightMode()) {
                colorRes = R.color.s4_night;
            }

            refreshLayout.setColorSchemeColors(getResources().getColor(colorRes));
            int progressViewStart = 0;
            int endOffset = getResources().getDimensionPixelOffset(R.dimen.swipepefresh_progress_end);
            int progressViewEnd = progressViewStart + endOffset;
            refreshLayout.setProgressViewOffset(false, progressViewStart, progressViewEnd);
            if (notifyView != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) notifyView.getLayoutParams();
                if (lp != null) {
                    lp.setMargins(0, progressViewEnd, 0, 0);
                    notifyView.setLayoutParams(lp);
                }
            }

            refreshLayout.setOnRefreshListener(new PullRefreshListener(this));
        }

        if (addFriendButton != null) {
            addFriendButton.setOnClickListener(new FollowClickListener(this));
        }

        if (loginButton != null) {
            loginButton.setOnClickListener(new LoginClickListener(this));
        }

        listView.setOnScrollListener(new ListScrollListener2(this));
        listHelper = new BaseCommentDialog(getActivity());
        initActions();
        Bundle args = getArguments();
        int scrollTo = -1;
        if (args != null && args.getBoolean("use_cached_list", false)) {
            scrollTo = listModel.getUnreadCount();
        }

        if (scrollTo >= 0) {
            reloadData(true, scrollTo);
        }

    }

    /**
     * Digg, bury and repost are added to the panel in that order, each with its own numeric id,
     * and clicks go to PopupMenuItemListener.
     */
    protected void initActions() {
        popupMenu = new ItemPanel(getActivity());
        diggAction = new PanelItem(1, getString(R.string.ss_action_digg), null);
        buryAction = new PanelItem(2, getString(R.string.ss_action_bury), null);
        deleteAction = new PanelItem(4, getString(R.string.ss_action_delete), null);
        PanelItem articleRepostAction = new PanelItem(3, getString(R.string.ss_action_repost), null);
        popupMenu.addItem(diggAction);
        popupMenu.addItem(buryAction);
        popupMenu.addItem(articleRepostAction);
        popupMenu.setOnItemClickListener(new PopupMenuItemListener(this));
    }

    protected boolean canLoadMore() {
        return false;
    }

    @Override
    public void onLoadStarted() {
        if (isViewValid()) {
            updateView();
        }

    }

    /**
     * The listener is added only after initList and the first updateView, so callbacks never
     * arrive before the model, adapter and views exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initList();
        updateView();
        listModel.addListener(this);
    }

    /**
     * The footer is added as a non-selectable view and starts hidden. The swipe layout is looked
     * up only when swipeEnabled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(getLayoutId(), container, false);
        notifyView = (TextView) contentView.findViewById(R.id.notify_view);
        emptyView = contentView.findViewById(R.id.empty_view);
        emptyImage = (ImageView) contentView.findViewById(R.id.empty_view_image);
        addFriendButton = (TextView) contentView.findViewById(R.id.social_btn_update_addfriend);
        loginButton = (TextView) contentView.findViewById(R.id.social_btn_login);
        if (swipeEnabled) {
            refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_refresh);
        }

        listView = (ListView) contentView.findViewById(R.id.listview);
        View footerView = inflater.inflate(getFooterLayoutId(), listView, false);
        footerText = (TextView) footerView.findViewById(R.id.ss_text);
        footerMore = (TextView) footerView.findViewById(R.id.ss_more);
        View contentV = footerView.findViewById(R.id.ss_footer_content);
        footer = new FooterHolder(contentV);
        listView.addFooterView(footerView, null, false);
        footer.hideAll();
        return contentView;
    }

    /**
     * Releases the TipShower, then drops references so a later showTip would create a fresh one.
     */
    @Override
    public void onDestroy() {
        if (exposureHelper != null) {
            exposureHelper.release();
        }

        exposureHelper = null;
        popupMenu = null;
        listHelper = null;
        super.onDestroy();
    }

    /**
     * Only when the fragment becomes visible while resumed and online. An auto refresh runs if the
     * subclass allows it, login is satisfied and no load is running. loadIfEmpty is also requested
     * whenever login is satisfied.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden && isResumed()) {
            FragmentActivity activity = getActivity();
            if (activity != null && NetworkUtils.isNetworkAvailable(activity)) {
                if (canAutoRefresh(activity) && (!isLoginRequired() || accountManager.isLogin()) && !listModel.isLoading()) {
                    listModel.refresh();
                }

                if (!isLoginRequired() || accountManager.isLogin()) {
                    listModel.loadIfEmpty();
                }
            }
        }

    }

    /**
     * nightMode starts false, so styling is reapplied here only when the global mode differs from
     * the last applied one.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && (!isLoginRequired() || accountManager.isLogin())) {
            listModel.loadIfEmpty();
        }

        checkNightMode();
    }

    /**
     * The empty view is refreshed against the current loading state. An empty list is loaded only
     * while the fragment is resumed, visible and login is satisfied.
     */
    @Override
    public void onStateChanged() {
        if (isViewValid()) {
            updateEmptyView(listModel.isLoading());
        }

        if (isResumed() && !isHidden() && (!isLoginRequired() || accountManager.isLogin())) {
            listModel.loadIfEmpty();
        }

    }

    protected void showRestNotice() {
        showNotifyText(getString(R.string.ss_have_a_rest));
    }

    /**
     * While loading, isRefreshing() chooses between the pull spinner with the footer hidden and
     * the footer's loading state. When idle, both are cleared.
     */
    protected void updateView() {
        boolean loading = listModel.isLoading();
        if (loading) {
            if (listModel.isRefreshing()) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(true);
                }

                footer.hideAll();
            } else {
                footer.showLoading();
            }
        } else {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }

            footer.hideAll();
        }

        updateEmptyView(loading);
        onLoadingChanged(loading);
    }

    protected int getNoLoginImageRes() {
        return R.drawable.nologin_loading;
    }

    protected int getNoNetworkImageRes() {
        return R.drawable.social_error_tip_no_network;
    }

    protected void checkNightMode() {
        boolean newNight = NightModeManager.isNightMode();
        if (nightMode != newNight) {
            nightMode = newNight;
            applyNightMode();
        }

    }

    /**
     * Requires an attached activity and a non-null emptyImage. The two buttons are optional and
     * restyled only if present.
     */
    protected void applyNightMode() {
        Resources res = getActivity().getResources();
        if (nightMode) {
            emptyImage.setColorFilter(AppConfig.getPorterDuffFilter());
            if (addFriendButton != null) {
                ViewUtils.setBackgroundResource(addFriendButton, R.drawable.error_tip_btn_night);
                addFriendButton.setTextColor(res.getColor(R.color.error_tip_btn_night));
            }

            if (loginButton != null) {
                ViewUtils.setBackgroundResource(loginButton, R.drawable.error_tip_btn_night);
                loginButton.setTextColor(res.getColor(R.color.error_tip_btn_night));
            }
        } else {
            emptyImage.setColorFilter(null);
            if (addFriendButton != null) {
                ViewUtils.setBackgroundResource(addFriendButton, R.drawable.error_tip_btn);
                addFriendButton.setTextColor(res.getColor(R.color.error_tip_btn));
            }

            if (loginButton != null) {
                ViewUtils.setBackgroundResource(loginButton, R.drawable.error_tip_btn);
                loginButton.setTextColor(res.getColor(R.color.error_tip_btn));
            }
        }
    }

    protected void loadNextPage() {
        listModel.loadNext();
    }

    /**
     * Does nothing while a load is running. Otherwise the footer is hidden first; it stays hidden
     * when there are no more items, the fragment is detached or there is no network.
     */
    protected void tryLoadMore() {
        if (!listModel.isLoading()) {
            footer.hideAll();
            if (listModel.hasMoreItems()) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Load automatically on wifi, otherwise let the user tap the footer
                    if (NetworkUtils.isWifi(activity)) {
                        listModel.loadNext();
                    } else if (NetworkUtils.isNetworkAvailable(activity)) {
                        footer.showLoadMore();
                    }
                }
            }

        }
    }

    protected void refresh() {
        loadData(false);
    }

    protected void onNotifyHide() {
    }

    /**
     * Footer state view. A retry from it calls loadNextPage, which asks the model for the next
     * page without the loading or network checks in tryLoadMore.
     */
    protected class FooterHolder extends LoadStateView {
        public FooterHolder(View container) {
            super(container);
        }

        @Override
        protected void onRetry() {
            BaseMessageListFragment.this.loadNextPage();
        }
    }
}

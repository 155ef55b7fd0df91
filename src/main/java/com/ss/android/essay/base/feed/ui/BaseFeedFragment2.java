/*
 * Drives one feed list screen. It restores saved items and scroll position from appManager, sends
 * page requests through FeedLoadTask, and rebuilds the list when onDataLoaded receives a result.
 * refreshFeed and the pull gesture start a top refresh by setting isLoading and calling
 * onEmptyData; with isLoading false, onEmptyData instead asks for the page below the last item.
 * loadCount tags each request so only the newest response is applied, and dataLoading blocks
 * overlapping loads. weakHandler carries badge-count results and the tip timer. Lifecycle
 * callbacks save positions on pause, restart the loading animation and tip timer on resume, and
 * manage a one-time refresh tip and a share-comment guide popup.
 */
package com.ss.android.essay.base.feed.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.database.ChannelCache;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.feed.adapter.multipart.parts.EssayListAdapter;
import com.ss.android.essay.base.feed.worker.FeedListBadgeThread;
import com.ss.android.essay.base.feed.worker.FeedLoadTask;
import com.ss.android.essay.base.feed.worker.FeedRequest;
import com.ss.android.essay.base.main.TabController;
import com.ss.android.essay.base.popup.EmptyAction;
import com.ss.android.essay.base.popup.PopupAction;
import com.ss.android.essay.base.video.VideoPlayController;
import com.ss.android.essay.base.video.VideoPlayerContext;
import com.ss.android.essay.base.widget.LoadingView;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.sdk.app.OnListUpdateListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BaseFeedFragment2 extends FeedListFragment implements
		WeakHandler.HandlerCallback, TabController, OnListUpdateListener {

	/**
	 * Static, so every instance shares it. Once any fragment inserts the view-type-8 item, this
	 * goes false. Only onUpdated, seeing a logged-out user, sets it back to true.
	 */
	public static boolean insertTipAllowed = true;

	/**
	 * Static counter, raised once for each non-local refresh that returned items.
	 */
	public static int tipCount = 0;

	/**
	 * Starts true so the first onResume loads. checkNeedRefresh sets it again when the list is
	 * empty or out of step with the adapter, and refreshOnResume clears it after calling
	 * onVisible.
	 */
	protected boolean needRefreshOnResume = true;

	protected SwipeRefreshLayout refreshLayout;

	protected View errorLayout;

	protected TextView errorTip;

	protected View errorBtn;

	protected ImageView emptyListView;

	protected View refreshTipLayout;

	protected View refreshTipClose;

	protected LoadingView loadingView;

	/**
	 * The edit toolbar and its buttons, for the lists that can delete in edit mode; those lists
	 * find them in onCreateView.
	 */
	protected View editToolbar;

	protected TextView deleteButton;

	protected TextView cancelButton;

	/**
	 * Held weakly so the fragment never keeps the activity alive. onTabHidden sets it, scrollToTop
	 * clears it, and updateEmptyState uses it to mirror dataLoading into the host's edit mode.
	 */
	protected WeakReference<EditModeListener> primaryPageHost;

	/**
	 * Receives badge results in handleMsg and runs tipTimerTask; onStop removes everything queued
	 * on it.
	 */
	WeakHandler weakHandler = new WeakHandler(this);

	/**
	 * Set by showCommentGuideIfNeeded; onPause dismisses it and sets it to null.
	 */
	PopupWindow shareCommentPopup;

	Runnable tipTimerTask = new TipTimerTask(this);

	/**
	 * True when a restored position is pending and the item now at the top of the list is not at
	 * that index. If the top item is missing from items, indexOf gives -1, which also counts as
	 * stale. A negative pendingIndex (which initData uses for position 0) or a null adapter never
	 * counts as stale.
	 */
	private boolean isPendingIndexStale() {
		if (pendingIndex < 0 || adapter == null) {
			return false;
		}

		FeedItem item = adapter.findItem(listView);
		int position = items == null ? 0 : items.indexOf(item);
		if (position != pendingIndex) {
			return true;
		}

		return false;
	}

	/**
	 * Skips the guide when either one-time flag is already set. Otherwise DelayedLoadRunnable runs
	 * 600 ms later and checks both flags again.
	 */
	private void scheduleDelayedLoad() {
		if (appManager.isShareHotCommentGuideShow()
				|| appManager.isFirstDislikeShow()) {
			return;
		}

		handler.postDelayed(new DelayedLoadRunnable(this), 600L);
	}

	/**
	 * Finds the first item whose essay has comments and places the guide popup over a row computed
	 * from the item that follows it. Every item scanned must carry a non-null essay, since it is
	 * dereferenced. Returns true only when the popup was actually shown, so the caller can record
	 * the guide as seen.
	 */
	boolean showCommentGuideIfNeeded() {
		if (items == null || items.size() <= 0) {
			return false;
		}

		// Starts at size, so when no essay has comments the check below fails. For example, with
		// size 5 the test is 5 + 1 >= 5.
		int commentIndex = items.size();
		for (int i = 0; i < items.size(); i++) {
			FeedItem feedItem = items.get(i);
			Essay essay = feedItem.essay;
			boolean hasTwoComment = essay.comments != null
					&& essay.comments.size() > 0;
			if (hasTwoComment) {
				commentIndex = i;
				break;
			}
		}
		// The guide needs an item after the commented one, so a match on the last item also ends
		// here.
		if (commentIndex + 1 >= items.size()) {
			return false;
		}

		int headerCount = listView.getHeaderViewsCount();
		int adapterPosition = adapter
				.getPosition(items.get(commentIndex + 1));
		// For example, with 1 header, the next item at adapter position 8, and 2 comments on the
		// matched item: 1 + 8 - 1 - 2 = 6. The row must lie in the visible range, or nothing is
		// shown.
		int position = headerCount + adapterPosition - 1
				- items.get(commentIndex).essay.comments.size();
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int lastVisiblePosition = listView.getLastVisiblePosition();
		if (position < firstVisiblePosition
				|| position > lastVisiblePosition) {
			return false;
		}

		View view = listView.getChildAt(position);
		if (view == null) {
			return false;
		}

		Resources resources = activity.getResources();

		View contentView = LayoutInflater.from(activity).inflate(
				R.layout.popup_share_comment_guide, null);
		shareCommentPopup = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		shareCommentPopup.setOutsideTouchable(true);
		shareCommentPopup.setFocusable(true);
		BitmapDrawable emptyDrawable = new BitmapDrawable(resources, "");
		shareCommentPopup.setBackgroundDrawable(emptyDrawable);

		PopupDismissListener popupDismissListener = new PopupDismissListener(
				this);
		contentView.setOnClickListener(popupDismissListener);

		int[] location = new int[2];
		view.getLocationInWindow(location);

		// The row's window y plus 32 dp minus 60 dp, which places the popup 28 dp above the row's
		// top.
		int offset = location[1]
				+ (int) ViewUtils.dip2Px(activity, 32F)
				- (int) ViewUtils.dip2Px(activity, 60F);

		// Shown only while attached to an activity; otherwise the caller gets false and the guide
		// flag stays unset.
		if (isAdded()) {
			shareCommentPopup.showAtLocation(view, Gravity.TOP
					| Gravity.CENTER_HORIZONTAL, 0, offset);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Id of the first item whose view type is not 5. Returns 0 when items is null or holds only
	 * that type. resetFeedState stores this as minBehotTime for the next badge query.
	 */
	private long getFirstItemId() {
		if (items == null) {
			return 0L;
		}
		for (FeedItem item : items) {
			if (5 != item.viewType) {
				return item.getItemId();
			}
		}
		return 0L;
	}

	/**
	 * Records the time the tips were shown, so refreshOnResume measures the next tip interval from
	 * this moment.
	 */
	void showSavedTipsAndRecord() {
		super.showNotify(this.feedState.tips);
		this.feedState.lastUpdateTime = System.currentTimeMillis();
	}

	/**
	 * Tells the adapter about the list only while the fragment is visible. It is called after
	 * onResume and after every notifyDataChanged.
	 */
	private void notifyListAttached() {
		if (!isVisibleToUser() || adapter == null) {
			return;
		}

		this.adapter.onListAttached((AbsListView) listView);
	}

	/**
	 * The request type is carried in unusedCount and comes back unchanged in handleMsg. There,
	 * only type 1 shows the tips at once; other types only store them.
	 */
	void startBadgeThread(int requestType) {
		FeedListBadgeThread.BadgeInfo badgeInfo = new FeedListBadgeThread.BadgeInfo(
				this.feedState.minBehotTime, this.categoryId, this.categoryLevel);
		badgeInfo.unusedCount = requestType;
		new FeedListBadgeThread(activity.getApplicationContext(),
				this.weakHandler, badgeInfo).start();
	}

	/**
	 * Clears the stored tip count and text, and bases the next badge query on the current first
	 * item before rearming the timer.
	 */
	private void resetFeedState(boolean isEnd) {
		this.feedState.minBehotTime = getFirstItemId();
		this.feedState.count = 0;
		this.feedState.tips = "";
		scheduleRefresh(isEnd);
	}

	/**
	 * Removing the pending task first keeps at most one tip timer queued. With isEnd true it runs
	 * at once; otherwise it waits the configured interval.
	 */
	private void scheduleRefresh(boolean isEnd) {
		this.weakHandler.removeCallbacks(this.tipTimerTask);
		if (isEnd) {
			this.weakHandler.post(this.tipTimerTask);
		} else {
			this.weakHandler.postDelayed(this.tipTimerTask,
					this.appManager.getFeedTipRefreshInterval());
		}
	}

	@Override
	protected boolean shouldRefreshOnResume() {
		return false;
	}

	/**
	 * Shows the spinner, jumps to the top and reloads.
	 */
	@Override
	public void onTabShown() {
		refreshFeed(true);
	}

	/**
	 * When appManager has pending state, every saved list position is dropped instead of saving
	 * this one. Otherwise the index of the top item and the items themselves are stored under this
	 * feed's id. In both cases the last-read item is then saved.
	 */
	protected void savePositionState() {
		if (this.appManager.hasPendingState()) {
			this.appManager.clearListPositions();
		} else if (this.feedState != null && adapter != null) {
			int id = getFeedId();
			int position = items == null ? 0 : items
					.indexOf(adapter.findItem(listView));
			this.feedState.position = position;
			this.feedState.items = items;
			appManager.saveListPositionById(id, feedState);
		}

		saveCurrentItemPosition();
	}

	protected boolean shouldRestorePosition() {
		return true;
	}

	/**
	 * Only ever sets the flag to true; refreshOnResume clears it. A non-empty list needs a
	 * non-null adapter here.
	 */
	protected void checkNeedRefresh() {
		if (items == null || items.size() <= 0) {
			needRefreshOnResume = true;
		} else if (items != null && items.size() != adapter.getItemCount()) {
			needRefreshOnResume = true;
		}
	}

	protected String getTabName() {
		return "bar";
	}

	protected void stopRefreshing() {
		this.refreshLayout.setRefreshing(false);
	}

	/**
	 * The spinner travels from the header's bottom to the header height plus the
	 * swipepefresh_progress_end dimension. The empty notice gets that same sum as its top margin.
	 * With the default header height of 0, both use the dimension alone.
	 */
	protected void updateRefreshLayout() {
		int headerHeight = getHeaderHeight();
		int progressEndOffset = getResources().getDimensionPixelOffset(
				R.dimen.swipepefresh_progress_end);
		int progressEnd = headerHeight + progressEndOffset;
		if (refreshLayout != null) {
			refreshLayout.setProgressViewOffset(false, headerHeight,
					progressEnd);
		}

		if (emptyNotifyView != null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) emptyNotifyView
					.getLayoutParams();
			if (lp != null) {
				lp.setMargins(0, progressEnd, 0, 0);
				emptyNotifyView.setLayoutParams(lp);
			}

		}
	}

	protected void checkDelayedLoad() {
		scheduleDelayedLoad();
	}

	/**
	 * Does nothing unless position saving is enabled or the adapter exists. It stores the top
	 * item's category value under this feed's id.
	 */
	public void saveCurrentItemPosition() {
		if (!appManager.isSaveListPosition()) {
			return;
		}

		int channelId = getFeedId();
		if (adapter == null) {
			return;
		}

		FeedItem curItem = adapter.findItem(listView);
		if (curItem != null) {
			ChannelCache.getInstance(activity).saveLastReadGroupId(channelId,
					curItem.category);
		}
	}

	/**
	 * Also persists the shown flag, so onActivityCreated and onResume keep the tip hidden from
	 * then on.
	 */
	synchronized protected void hideRefreshTip() {
		refreshTipLayout.setVisibility(View.GONE);
		appManager.setRefreshTipShown(true);
	}

	/**
	 * When the activity implements EditModeListener, keeps it weakly and sets its edit mode to
	 * whether a load is running. Then the list is marked visible.
	 */
	@Override
	public void onTabHidden() {
		Logger.d("EssayBaseFragment", "onSetAsPrimaryPage called");
		FragmentActivity activity = getActivity();
		if (activity instanceof EditModeListener) {
			EditModeListener pph = (EditModeListener) activity;
			primaryPageHost = new WeakReference<EditModeListener>(pph);
			pph.setEditMode(dataLoading);
		}

		setUserVisibleHintCompat(true);
	}

	/**
	 * Resets and releases the edit-mode host taken in onTabHidden, then marks the list hidden.
	 */
	@Override
	public void scrollToTop() {
		Logger.d("EssayBaseFragment", "onUnsetAsPrimaryPage called");
		if (primaryPageHost != null) {
			EditModeListener pph = primaryPageHost.get();
			if (pph != null) {
				pph.setEditMode(false);
			}
			primaryPageHost.clear();
		}

		setUserVisibleHintCompat(false);
	}

	@Override
	public String getTabTag() {
		return getTabName();
	}

	protected void onCursorChanged(long cursor) {
	}

	/**
	 * Adds the playback position only when the player is bound to this exact essay object and is
	 * playing.
	 */
	@Override
	protected void prepareDetailIntent(Intent intent, FeedItem item) {
		super.prepareDetailIntent(intent, item);
		VideoPlayController vpc = VideoPlayerContext.getPlayerFrom(activity);
		if (vpc != null) {
			Object target = vpc.getBindTarget();
			if (target instanceof Essay) {
				Essay essay = (Essay) target;
				if (essay == item.essay && vpc.isPlaying()) {
					intent.putExtra("start_play_pos", vpc.getCurrentPosition());
				}
			}
		}
	}

	/**
	 * Feeds with listId 50 or 64 request everything; other ids keep the request's default.
	 */
	protected void prepareRequest(FeedRequest request) {
		if (this.listId == 50 || this.listId == 64) {
			request.loadAll = true;
		}
	}

	protected int getHeaderHeight() {
		return 0;
	}

	/**
	 * Ignores other messages, and badge results with no count or empty tips. A result is stored in
	 * feedState; it is shown at once only when startBadgeThread was called with type 1.
	 */
	@Override
	public void handleMsg(Message msg) {
		if ((10 == msg.what)
				&& ((msg.obj instanceof FeedListBadgeThread.BadgeInfo))) {
			FeedListBadgeThread.BadgeInfo badgeInfo = (FeedListBadgeThread.BadgeInfo) msg.obj;
			if ((badgeInfo.count <= 0) || (StringUtils.isEmpty(badgeInfo.tips))) {
				return;
			}
			this.feedState.count = badgeInfo.count;
			this.feedState.tips = badgeInfo.tips;
			if (1 == badgeInfo.unusedCount) {
				showSavedTipsAndRecord();
			}
		}
	}

	protected boolean shouldShowNotice() {
		return true;
	}

	protected boolean shouldRestoreItems() {
		return true;
	}

	/**
	 * Forwards the visibility change to the adapter, except before the list and adapter exist.
	 */
	@Override
	public void setUserVisibleHintCompat(boolean isVisibleToUser) {
		Logger.d("EssayBaseFragment", "setUserVisibleHintCompat called and visible is "
				+ isVisibleToUser);
		super.setUserVisibleHintCompat(isVisibleToUser);
		if (adapter == null || listView == null) {
			return;
		}

		if (isVisibleToUser) {
			adapter.onListDetached(listView);
		} else {
			adapter.onListIdle(listView);
		}
	}

	/**
	 * Top margin is the title bar height. The tag is built from the category, for example
	 * categoryId 1 gives "bar_feed_1".
	 */
	@Override
	protected FeedListAdapter createAdapter() {
		int marginTop = getResources().getDimensionPixelSize(
				R.dimen.title_bar_height);
		String tag = "bar_feed_" + String.valueOf(categoryId);
		return new EssayListAdapter(activity, false, this, shareHelper,
				getTabName(), false, marginTop, "feed", tag, true, 0);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.essay_list_fragment;
	}

	/**
	 * Attaches the pull listener after the superclass has built the adapter and list.
	 */
	@Override
	protected void setupAdapter() {
		super.setupAdapter();

		if (refreshLayout != null) {
			refreshLayout.setOnRefreshListener(new PullRefreshListener(this));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (Logger.debug()) {
			Logger.d("EssayBaseFragment", "onActivityCreated category id is " + categoryId
					+ " level is " + categoryLevel);
		}
		super.onActivityCreated(savedInstanceState);

		if (errorBtn != null) {
			errorBtn.setOnClickListener(new RetryClickListener(this));
		}

		// The refresh tip is shown until it is first dismissed: by its close button, by a refresh,
		// by the 6-second timer, or when the view is destroyed.
		if (refreshTipLayout != null) {
			if (appManager.isRefreshTipShown()) {
				refreshTipLayout.setVisibility(View.GONE);
			} else {
				handler.postDelayed(
						new HideRefreshTipRunnable(this),
						6000L);

				if (refreshTipClose != null) {
					refreshTipClose
							.setOnClickListener(new RefreshTipCloseListener(
									this));
				}
			}
		}

		sdkAppManager.addAuthListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (Logger.debug()) {
			Logger.d("EssayBaseFragment", "onCreateView category id is " + categoryId
					+ " level is " + categoryLevel);
		}
		View view = super.onCreateView(inflater, container, savedInstanceState);

		errorLayout = view.findViewById(R.id.list_error_layout);
		errorTip = (TextView) view.findViewById(R.id.list_error_tip);
		errorBtn = view.findViewById(R.id.list_error_btn);
		emptyListView = (ImageView) view.findViewById(R.id.empty_list);
		refreshTipLayout = view.findViewById(R.id.refresh_tip_layout);
		refreshTipClose = view.findViewById(R.id.refresh_tip_close);
		loadingView = (LoadingView) view.findViewById(R.id.loading_view);

		return view;
	}

	/**
	 * Marks the tip as shown even if the user never closed it, so it appears in at most one view
	 * lifetime.
	 */
	@Override
	public void onDestroyView() {
		if (Logger.debug()) {
			Logger.d("EssayBaseFragment", "onDestroyView category id is " + categoryId
					+ " level is " + categoryLevel);
		}
		super.onDestroyView();

		if (!appManager.isRefreshTipShown()) {
			appManager.setRefreshTipShown(true);
		}
	}

	/**
	 * An EmptyAction starts a refresh before it is shown; every other action goes to the
	 * superclass.
	 */
	@Override
	public void onEvent(PopupAction action) {
		if (action instanceof EmptyAction) {
			refreshFeed(true);
			action.show(getActivity());
		} else {
			super.onEvent(action);
		}
	}

	/**
	 * Saves the scroll state before the view can go away. The guide popup is dismissed and dropped
	 * so it cannot outlive the pause.
	 */
	@Override
	public void onPause() {
		if (Logger.debug()) {
			Logger.d("EssayBaseFragment", "onPause category id is " + categoryId + " level is "
					+ categoryLevel);
		}
		super.onPause();

		if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
			loadingView.stopAnimation();
		}

		savePositionState();

		if (shareCommentPopup != null && shareCommentPopup.isShowing()) {
			shareCommentPopup.dismiss();
			shareCommentPopup = null;
		}
	}

	/**
	 * The refresh layout offsets and tip visibility are set before super.onResume. The refresh or
	 * re-scroll then runs once the superclass has resumed.
	 */
	@Override
	public void onResume() {
		updateRefreshLayout();

		if (Logger.debug()) {
			Logger.d("EssayBaseFragment", "onResume category id is " + categoryId + " level is "
					+ categoryLevel);
		}

		if (refreshTipLayout != null) {
			refreshTipLayout.setVisibility(appManager.isRefreshTipShown() ? View.GONE
					: View.VISIBLE);
		}

		super.onResume();

		if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
			loadingView.startAnimation();
		}

		refreshOnResume();
		notifyListAttached();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (Logger.debug()) {
			Logger.d("EssayBaseFragment", "onSaveInstanceState category id is " + categoryId
					+ " level is " + categoryLevel);
		}
	}

	/**
	 * Drops the queued tip timer and any undelivered badge result. Runnables posted on handler
	 * stay queued.
	 */
	@Override
	public void onStop() {
		if (Logger.debug()) {
			Logger.d("EssayBaseFragment", "onStop category id is " + categoryId + " level is "
					+ categoryLevel);
		}
		super.onStop();

		if (weakHandler != null) {
			weakHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void notifyDataChanged() {
		super.notifyDataChanged();
		notifyListAttached();
	}

	/**
	 * Only categories 1, 2 and 65 with levels 3 to 6 replace the superclass code; any other
	 * combination keeps it. For example, categoryId 2 with level 5 gives 302.
	 */
	@Override
	protected int getRequestCode() {
		int requestCode = super.getRequestCode();
		if (1 == categoryId) {
			if (3 == categoryLevel) {
				requestCode = 204;
			} else if (4 == categoryLevel) {
				requestCode = 201;
			} else if (5 == categoryLevel) {
				requestCode = 202;
			} else if (6 == categoryLevel) {
				requestCode = 203;
			}
		} else if (2 == categoryId) {
			if (3 == categoryLevel) {
				requestCode = 304;
			} else if (4 == categoryLevel) {
				requestCode = 301;
			} else if (5 == categoryLevel) {
				requestCode = 302;
			} else if (6 == categoryLevel) {
				requestCode = 303;
			}
		} else if (65 == categoryId) {
			if (4 == categoryLevel) {
				requestCode = 401;
			} else if (5 == categoryLevel) {
				requestCode = 402;
			} else if (6 == categoryLevel) {
				requestCode = 403;
			} else if (3 == categoryLevel) {
				requestCode = 404;
			}
		}
		return requestCode;
	}

	@Override
	protected boolean hasMore() {
		return true;
	}

	/**
	 * appManager must return a non-null state for this feed id. Saved items are reused only if
	 * they are non-empty and the subclass allows it. A saved position of 0 becomes -1, which
	 * isPendingIndexStale treats as nothing to restore.
	 */
	@Override
	protected void initData() {
		int channelId = getFeedId();
		feedState = appManager.getListPosition(channelId);

		if (feedState.items != null && !feedState.items.isEmpty()
				&& shouldRestoreItems()) {
			items = feedState.items;
			pendingIndex = feedState.position == 0 ? -1
					: feedState.position;
		} else {
			items = new ArrayList<FeedItem>();
		}
	}

	@Override
	protected void refreshData(String tab) {
		EventLogger.onEvent(getActivity(), getTabName(), tab);
	}

	/**
	 * While a load is running, only a notice is shown, and no second request can bump loadCount
	 * and discard the first. With isEnterFrom true, the spinner is shown and the list jumps to the
	 * top. isLoading is set before onEmptyData so the request is a top refresh.
	 */
	public void refreshFeed(boolean isEnterFrom) {
		boolean isRefreshTipShow = refreshTipLayout != null
				&& refreshTipLayout.getVisibility() == View.VISIBLE;
		if (isRefreshTipShow) {
			hideRefreshTip();
		}
		if (this.dataLoading) {
			showNotify(getString(R.string.downloading_in_progress));
			return;
		}

		if (isEnterFrom) {
			if (!refreshLayout.isRefreshing()) {
				refreshLayout.setRefreshing(true);
			}

			listView.setSelection(0);
		} else {
			refreshLayout.setRefreshing(false);
		}

		isLoading = true;

		onEmptyData();

		// Logs the pull-down event for levels 3 to 6; any other level logs nothing.
		if (3 == categoryLevel) {
			refreshData("hesitate_refresh_pulldown");
		} else if (4 == categoryLevel) {
			refreshData("new_refresh_pulldown");
		} else if (categoryLevel == 5) {
			refreshData("hot_refresh_pulldown");
		} else if (categoryLevel == 6) {
			refreshData("recommend_refresh_pulldown");
		}
	}

	/**
	 * Either reloads (when flagged and not hidden) or scrolls back to a pending position. Then,
	 * for listId 50 with items, it rearms the tip timer for the rest of the interval.
	 */
	protected void refreshOnResume() {
		checkNeedRefresh();
		if (this.needRefreshOnResume && !isHidden()) {
			onVisible();
			this.needRefreshOnResume = false;
		} else if (isPendingIndexStale()) {
			scrollToPending();
		}

		if (items.isEmpty() || listId != 50) {
			return;
		}

		// For example, with a 600000 ms interval and 200000 ms since the last update, the timer
		// fires in 400000 ms. Once the interval has passed, the delay is negative.
		long timeDiff = appManager.getFeedTipRefreshInterval()
				- (System.currentTimeMillis() - feedState.lastUpdateTime);
		weakHandler.postDelayed(tipTimerTask, timeDiff);
	}

	@Override
	protected void onPreCreate() {
		listId = 50;
	}

	/**
	 * Builds and starts one page request. It asks for a refresh at the top when isLoading is true,
	 * and for the next page otherwise. An empty list always forces a refresh. When offline, a
	 * refresh with items on screen, or with nothing loadable, stops with a no-connection notice;
	 * any other offline request uses cached data. When online, a load-more with nothing
	 * refreshable or loadable is dropped.
	 */
	@Override
	protected void onEmptyData() {
		errorLayout.setVisibility(View.GONE);
		boolean usingCacheData = false;

		if (this.items.isEmpty()) {
			this.isLoading = true;
		}

		if (!NetworkUtils.isNetworkAvailable(activity)) {
			if (this.isLoading) {
				if ((!this.items.isEmpty())
						|| ((this.items.isEmpty()) && (!this.feedState.loadable))) {
					stopRefreshing();
					this.isLoading = false;
					showNotify(getString(R.string.ss_error_no_connections));
					return;
				}
			} else if (!this.feedState.loadable) {
				return;
			}
			usingCacheData = true;
		} else if ((!this.isLoading) && (!this.feedState.refreshable)
				&& (!this.feedState.loadable)) {
			return;
		}

		// Set before the request starts, so retries and refreshFeed are refused until onDataLoaded
		// clears it. updateEmptyState(false) shows the loading view when the list is empty.
		this.dataLoading = true;
		updateEmptyState(false);

		long maxTime = 0L;
		long minTime = 0L;
		boolean noData = false;
		if (this.isLoading) {
			// Scans from the top for the first positive id as the lower bound. An empty list
			// instead sends noData.
			if ((!this.items.isEmpty()) && (!this.feedState.hasData)) {
				int size = this.items.size();
				for (int i = 0; (i < size)
						&& (minTime <= 0L); i++) {
					FeedItem item = (FeedItem) this.items.get(i);
					minTime = item.getItemId();
				}

			}

			if (this.items.isEmpty()) {
				noData = true;
			}

		} else {
			// Load-more: scans from the bottom for the last positive id as the upper bound. With
			// no such id the bound stays 0.
			int size = this.items.size();
			int i = size - 1;
			long max = 0L;
			for (; (i >= 0)
					&& (max <= 0L); i--) {
				FeedItem item = (FeedItem) this.items.get(i);
				max = item.getItemId();
			}

			maxTime = max;
		}

		// onDataLoaded drops any response whose requestId differs from loadCount, so only the
		// newest request counts.
		this.loadCount++;
		int width = 20;
		// Pages hold 20 items, or 30 on Wi-Fi when not reading the cache.
		if ((!usingCacheData) && (NetworkUtils.isWifi(activity))) {
			width = 30;
		}

		FeedRequest request = new FeedRequest(loadCount, usingCacheData,
				listId, categoryId, categoryLevel, minTime, maxTime, width,
				noData);
		prepareRequest(request);
		FeedLoadTask loadTask = new FeedLoadTask(activity, handler, request);
		loadTask.start();
	}

	/**
	 * Keeps the edit-mode host in step with dataLoading. When idle, it hides the loading view and
	 * spinner and, for an empty list, shows the empty_list image if isOffline is true or the
	 * timeout image if false, each with a night variant. While loading, it hides the empty and
	 * error views and shows the loading view only over an empty list.
	 */
	protected void updateEmptyState(boolean isOffline) {
		if (primaryPageHost != null) {
			EditModeListener pph = primaryPageHost.get();
			if (pph != null) {
				pph.setEditMode(this.dataLoading);
			}
		}

		if (!dataLoading) {
			if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
				loadingView.setVisibility(View.GONE);
			}

			stopRefreshing();
			if (items.isEmpty()) {
				emptyListView.setVisibility(View.VISIBLE);
				if (isOffline) {
					if (appManager.isNightMode()) {
						emptyListView
								.setImageResource(R.drawable.ugc_tip_empty_list_night);
					} else {
						emptyListView
								.setImageResource(R.drawable.ugc_tip_empty_list);
					}
				} else {
					if (appManager.isNightMode()) {
						emptyListView
								.setImageResource(R.drawable.ugc_tip_timeout_night);
					} else {
						emptyListView
								.setImageResource(R.drawable.ugc_tip_timeout);
					}
				}
			}
		} else {
			emptyListView.setVisibility(View.GONE);
			errorLayout.setVisibility(View.GONE);

			if (items.isEmpty()) {
				if (loadingView != null) {
					loadingView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onDataLoaded(boolean success, FeedRequest request) {
		int statusResId;
		boolean needNotifyData;
		if (isAdded()) {
			// Stale or missing responses are ignored, leaving dataLoading set for the newer
			// request.
			if ((request == null) || (request.requestId != loadCount)) {
				return;
			}
			dataLoading = false;
			// Error 19 stays silent while items are shown. Any other code, or 19 on an empty list,
			// shows its message.
			if (!success) {
				// net error
				if ((request.errorCode != 19 || items.size() <= 0)) {
					statusResId = UrlUtils.getErrorMessageRes(request.errorCode);
					showNotify(getString(statusResId));
				}

				if (isLoading) {
					stopRefreshing();
				}

				this.isLoading = false;
				updateEmptyState(false);
			} else {
				statusResId = 0;
				needNotifyData = true;

				if (isLoading) {
					onCursorChanged(request.cursor);
				}

				List<FeedItem> responseItems = appManager
						.getFilteredEssays(request.data, false);
				int position = request.restorePosition;
				// Refresh result. The old items are cleared only when new items came back and
				// either the cursor is not positive or the data came from the network rather than
				// the local store.
				if (isLoading) {
					if (!responseItems.isEmpty()) {
						if ((request.cursor <= 0L)
								|| ((!request.fromLocal) && (request.fromNetwork))) {
							items.clear();
						}
					}

					if (!items.isEmpty()) {
						responseItems = appManager.mergeEssayLists(items,
								responseItems);
					}
					// A local result leaves hasData true, which makes the next refresh skip its
					// lower-bound scan; a network result clears it.
					if (responseItems.size() > 0) {

						if (request.fromLocal) {
							this.feedState.hasData = true;
							this.feedState.loadable = true;
							this.feedState.refreshable = true;
						} else if (request.fromNetwork) {
							this.feedState.refreshable = true;
							this.feedState.hasData = false;
							this.feedState.loadable = true;
						}

						if (!request.fromLocal) {
							tipCount++;
							// Insert the tip item at position 10, or at the end of a shorter list
							if (insertTipAllowed
									&& !sdkAppManager.isLogin()) {
								int size = responseItems.size();
								responseItems
										.add(size <= 9 ? size : 10,
												new FeedItem(8));
								insertTipAllowed = false;
							}
						}

						// responseItems becomes the new list: new items, one view-type-0 item,
						// then the previous items except earlier view-type-0 ones. items is
						// emptied here and refilled from responseItems below.
						responseItems.add(new FeedItem(0));
						for (FeedItem curItem : items) {
							if (curItem.viewType != 0) {
								responseItems.add(curItem);
							}
						}
						items.clear();
						this.noticeData = request.notice;
						if (request.notice != null) {
							showNoticeTip();
						}

						if (!request.fromLocal) {
							String notifyText = request.notifyText;
							if (!StringUtils.isEmpty(notifyText)
									&& shouldShowNotice()) {
								this.feedState.lastUpdateTime = System
										.currentTimeMillis();
								super.showNotify(notifyText);
							}

							checkDelayedLoad();
						}
					} else {
						// An empty local result sets statusResId, so updateEmptyState shows the
						// timeout image instead of the empty-list one.
						if (request.fromLocal) {
							showNotify(getString(R.string.network_unavailable));
							statusResId = 1;
						} else {
							noticeData = request.notice;
							if (request.notice == null) {
								if (!StringUtils.isEmpty(request.notifyText)) {
									feedState.lastUpdateTime = System
											.currentTimeMillis();
									showNotify(request.notifyText);
								}
							} else {
								showNoticeTip();
							}
						}
					}

				} else {
					// Load-more result: no position restore. loadable follows whether anything
					// came back; refreshable changes only for non-local results.
					position = -1;
					responseItems = appManager.mergeEssayLists(items,
							responseItems);
					if (!responseItems.isEmpty()) {
						needNotifyData = true;
					} else {
						needNotifyData = false;
					}

					if ((!request.fromLocal) && (!request.fromNetwork)) {
						needNotifyData = false;
					}
					this.feedState.loadable = needNotifyData;
					if (!request.fromLocal) {
						this.feedState.refreshable = needNotifyData;
					}
					if (needNotifyData) {
						if (request.fromLocal) {
							this.feedState.hasData = true;
						}
					}
				}

				boolean flag = appManager.isSaveListPosition();

				if (!responseItems.isEmpty()) {
					items.addAll(responseItems);
					notifyDataChanged();
					// Restores only indexes inside the new list and above 0. The header count is
					// added to get a list row. The scroll is posted 10 ms later, after
					// notifyDataChanged, instead of run inline.
					if ((position > 0) && (position < items.size())) {
						int headerCount = listView.getHeaderViewsCount();
						int posPlusHeader = headerCount
								+ (adapter == null ? 0 : adapter
										.getPosition(items.get(position)));
						if (flag && shouldRestorePosition()) {
							showNotify(getString(R.string.hint_position_restored));
							this.handler.postDelayed(new ScrollRestoreRunnable(
									this, posPlusHeader), 10L);
						}

					}

				}

				// After a refresh of list 50, the tip timer fires at once for a local result and
				// waits the full interval for a network one.
				if (this.isLoading && this.listId == 50) {
					resetFeedState(request.fromLocal);
				}

				if (isLoading) {
					// Always false here, so isLoading is always cleared. Overrides can chain
					// the network load after a local (cached) one.
					if (shouldRefreshOnResume() && request.fromLocal) {
						onEmptyData();
					} else {
						this.isLoading = false;
					}
				}

				updateEmptyState(statusResId != 0 ? false : true);
			}
		}
	}

	@Override
	protected ListView createListView(View view, LayoutInflater inflater) {
		refreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_refresh);

		int colorId = R.color.s4;
		if (AppData.initAdSdkIfNeeded().isNightMode()) {
			colorId = R.color.s4_night;
		}
		refreshLayout.setColorSchemeColors(getResources().getColor(colorId));

		return (ListView) view.findViewById(R.id.listview);
	}

	/**
	 * A logged-in user gets the first view-type-8 item removed (only one, as the loop breaks) and
	 * no further insertions. A logged-out user allows insertion again on the next network refresh.
	 */
	@Override
	public void onUpdated(boolean success, int failedCount) {
		if (!isAdded()) {
			return;
		}

		if (sdkAppManager.isLogin()) {
			// Remove the inserted tip item while tips are suppressed
			for (FeedItem item : items) {
				if (item.viewType == 8) {
					items.remove(item);
					notifyDataChanged();
					break;
				}
			}
			insertTipAllowed = false;
		} else {
			insertTipAllowed = true;
		}
	}

}

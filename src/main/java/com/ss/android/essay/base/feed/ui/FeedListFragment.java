/*
 * Adds a ListView to BaseFeedFragment. setupAdapter creates the subclass adapter, ties it to the
 * fragment lifecycle and installs it as recycler listener, list adapter and, through this
 * fragment, scroll target. Scroll events are sent to the adapter, checked for load-more and passed
 * on to an optional external listener. Row actions either open DetailActivity or route comments
 * through a PopupAction posted on EventBus, which this fragment receives while registered between
 * onStart and onStop. After a detail result, handleResult restores the saved items and may set
 * pendingIndex; a later refreshView scrolls there with a delayed ScrollToPositionTask.
 */
package com.ss.android.essay.base.feed.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ss.android.common.app.Lifecycle;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.Logger;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.activity.ui.FeedHost;
import com.ss.android.essay.base.detail.ui.DetailActivity;
import com.ss.android.essay.base.feed.adapter.multipart.MultipartAdapter;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.popup.BlankAction;
import com.ss.android.essay.base.popup.ExposedRefAction;
import com.ss.android.essay.base.popup.PopupAction;
import com.ss.android.essay.base.profile.ui.AbsProfileFragment;
import com.ss.android.essay.base.share.essay.EssayShareLauncher;
import com.ss.android.essay.base.share.base.ui.MoreActionDialog;
import com.ss.android.essay.base.video.VideoPlayController;
import com.ss.android.essay.base.video.VideoPlayerContext;
import com.ss.android.sdk.model.Comment;

import de.greenrobot.event.EventBus;

import java.util.List;

public abstract class FeedListFragment extends BaseFeedFragment implements AbsListView.OnScrollListener, AbsProfileFragment.ScrollListenerSetter {

    protected ListView listView;
    protected FeedListAdapter adapter;
    /**
     * Set through setScrollListener; gets the same scroll events as the adapter.
     */
    private AbsListView.OnScrollListener externalScrollListener;
    /**
     * Last state reported by onScrollStateChanged, kept because onScroll does not carry the state
     * and dispatchScroll needs it.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Created on first use and reused for later share menus.
     */
    private MoreActionDialog shareDialog;

    protected abstract FeedListAdapter createAdapter();

    protected void initAdapterHooks() { }

    @Override
    protected void setupAdapter() {
        initAdapterHooks();
        adapter = createAdapter();
        registerLifecycle(adapter);
        listView.setRecyclerListener(adapter);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
    }

    private void showShareDialog(FeedItem item) {
        if(!isActive()) {
            return;
        }

        // Items without an essay cannot be shared, so no dialog opens.
        if(item == null || item.essay == null) {
            return;
        }

        if (shareDialog == null) {
            shareDialog = new MoreActionDialog(getActivity(), R.style.more_action_dialog);
        }
        MoreActionDialog.ActionListener adapter = new ShareDialogCallback(this, item);
        shareDialog.showSimpleMenu(adapter);
        new EssayShareLauncher(getActivity(), item.essay, "").showShareDialog(shareDialog);
    }

    private void handleCommentAction(FeedItem item) {
        if(item == null || item.essay == null) {
            return;
        }
        // && binds tighter than ||, so the test is (hasImages && isGif) || isVideo. An image GIF
        // or any video posts an ExposedRefAction, which onEvent turns into the share dialog; any
        // other essay opens ShareHotCommentActivity with its remote id.
        if (item.essay.hasImages() && item.essay.isGif || item.essay.isVideo) {
            EventBus.getDefault().post(new ExposedRefAction(item));
        } else {
            Intent intent = new Intent(getActivity(), ShareHotCommentActivity.class);
            intent.putExtra("group_id", item.essay.remoteId);
            Fragment parent = this.getParentFragment();
            // Unlike setItemSelected, the parent launches only when it is a FeedHost.
            if(parent instanceof FeedHost) {
                parent.startActivityForResult(intent, getRequestCode());
            } else {
                startActivityForResult(intent, getRequestCode());
            }
        }
    }

    /**
     * Same launch as setItemSelected, but view_comments comes from shouldShowComments and
     * hot_comment_id carries the comment's id, or 0 when comment is null. The event is logged only
     * when an index was found.
     */
    private void openDetail(FeedItem item, Comment comment) {
        if (items == null || items.isEmpty()) {
            return;
        }
        int index = items.indexOf(item);
        if(index >= 0 && index < items.size()) {
            clickedIndex = index;
            feedState.position = index;
            feedState.items = items;
            int feedId = getFeedId();
            appManager.saveListPositionById(feedId, feedState);
            long commentId = comment != null ? comment.commentId : 0L;
            Intent intent = new Intent(getActivity(), DetailActivity.class);
            intent.putExtra("index", index);
            intent.putExtra("list_id", listId);
            intent.putExtra("feed_id", feedId);
            intent.putExtra("category_id", categoryId);
            intent.putExtra("category_level", categoryLevel);
            intent.putExtra("view_comments", shouldShowComments());
            intent.putExtra("hot_comment_id", commentId);

            prepareDetailIntent(intent, item);

            Fragment parent = this.getParentFragment();
            if(parent instanceof FeedHost) {
                parent.startActivityForResult(intent, getRequestCode());
            } else {
                startActivityForResult(intent, getRequestCode());
            }
            EventLogger.onEvent(activity, "comment", "list_star_comment");
        }
    }

    @Override
    public void onItemUserAction(FeedItem item, Comment comment) {
        if(item != null && item.essay != null) {
            openDetail(item, comment);
        }
    }

    @Override
    public void onItemUserCancel(FeedItem item, Comment comment) {
        if(item != null && item.essay != null) {
            handleCommentAction(item);
        }
    }

    /**
     * EventBus subscriber, called by method name while registered. BlankAction pauses a playing
     * player before showing. ExposedRefAction opens the share dialog, shows itself and pauses the
     * player if the essay is a video. Any other action is only shown.
     */
    public void onEvent(PopupAction action) {
        if (action instanceof BlankAction) {
            resumeVideo();
            action.show(getActivity());
        } else if (action instanceof ExposedRefAction) {
            FeedItem item = ((ExposedRefAction) action).ref;
            showShareDialog(item);
            action.show(getActivity());
            if (item != null && item.essay != null && item.essay.isVideo) {
                resumeVideo();
            }
        } else {
            action.show(getActivity());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Sends the remembered scrollState, since the list does not pass it here.
        dispatchScroll(view, scrollState, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(Logger.debug()) {
            Logger.d("scroll", "onScrollStateChanged called and scroll state is " + scrollState);
        }
        this.scrollState = scrollState;
        dispatchScrollState(view, scrollState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Dispatches the scroll position information to the list.
     */
    protected void dispatchScroll(AbsListView view, int scrollState, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // While loading or with no items, the adapter, the load-more check and the external
        // listener all get no scroll event.
        if (dataLoading) {
            return;
        }

        if(items == null || items.isEmpty()) {
            return;
        }

        // dispatch scroll
        adapter.onScrolled(view, scrollState, firstVisibleItem, visibleItemCount, totalItemCount);

        // check if we need to load more
        if (totalItemCount > 1 && totalItemCount == firstVisibleItem + visibleItemCount) {
            checkLoadMore();
        }

        // let others know too, if needed.
        if (externalScrollListener != null) {
            externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    protected void dispatchScrollState(AbsListView view, int scrollState) {
        if (externalScrollListener != null) {
            externalScrollListener.onScrollStateChanged(view, scrollState);
        }
        adapter.onScrollStateChange(view, scrollState);
    }

    /**
     * The scrolled item is at the end of the list so check if we need to load more data.
     */
    protected void checkLoadMore() {
        // The second branch reduces to hasMore() && feedState.refreshable-free loadable check:
        // onEmptyData runs when items is empty or refreshable is set, or when hasMore() and
        // loadable are both true; nothing runs while a load is in progress.
        if(!dataLoading) {
            if (items.isEmpty() || feedState.refreshable) {
                onEmptyData();
            } else if((!hasMore() || feedState.loadable) && hasMore()) {
                onEmptyData();
            }
        }
    }

    @Override
    public void onStop() {
        // Visible rows are recycled and the player released before unregistering. onStart
        // registers again only if not already registered.
        recycleVisibleItems();
        pauseVideo();
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Releases the player found through VideoPlayerContext, if there is one.
     */
    private void pauseVideo() {
        VideoPlayController player = getVideoPlayer();
        if (player != null) {
            player.release();
        }
    }
    /**
     * Pauses the player only if it exists and is playing.
     */
    private void resumeVideo() {
        VideoPlayController player = getVideoPlayer();
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    private VideoPlayController getVideoPlayer() {
        return VideoPlayerContext.getPlayerFrom(getActivity());
    }

    /**
     * Pull down to refresh
     */
    protected void onPullRefresh() {
        refreshData("refresh_pulldown");
    }

    /**
     * Scrolls to the pending scroll index.
     */
    protected void scrollToPending() {
        // The items index is turned into a list position by adding the header count to
        // adapter.getPosition. Example: pendingIndex 4, one header, getPosition 4 gives selection
        // 5. The scroll is posted on handler after 10 ms, and pendingIndex is cleared even when
        // the index is out of range.
        if(pendingIndex >= 0) {
            if(items != null && pendingIndex < items.size() && adapter != null) {
                int offset = listView.getHeaderViewsCount();
                int position = adapter.getPosition(items.get(pendingIndex)) + offset;
                Runnable task = new ScrollToPositionTask(this, position);
                handler.postDelayed(task, 10L);
            }
            pendingIndex = -1;
        }
    }

    @Override
    protected void notifyDataChanged() {
        // The adapter gets the current list before the change notice, since items may have been
        // replaced, e.g. by handleResult.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDone() {
        if(isActive() && adapter != null) {
            adapter.onPauseVideos();
        }
    }

    /** Returns the header view, if desired. */
    protected View createHeaderView(LayoutInflater inflater) {
        return null;
    }

    protected abstract ListView createListView(View contentView, LayoutInflater inflater);

    @Override
    protected void initViews(View contentView, LayoutInflater inflater) {
        View headerView = createHeaderView(inflater);
        // The header is added here, before setupAdapter later sets the adapter.
        listView = createListView(contentView, inflater);
        if (headerView != null) {
            listView.addHeaderView(headerView);
        }
    }

    @Override
    protected void refreshView() {
        // Skips the redraw until the fragment is active and setupAdapter has run; otherwise it
        // redraws, then scrolls to any pending index.
        if (!isActive() || adapter == null) {
            return;
        }
        notifyDataChanged();
        scrollToPending();
    }

    public void recycleVisibleItems() {
        if(listView != null) {
            // Only the rows currently on screen are children, header views included, and each is
            // handed to the adapter.
            int count = listView.getChildCount();
            for(int index = 0; index < count; index ++) {
                View view = listView.getChildAt(index);
                adapter.recycleView(view);
            }
        }
    }

    @Override
    protected void handleResult(Intent data) {
        int listKey = getFeedId();
        // Reads back the state saved when the row was opened; when one exists, its items replace
        // this.items.
        feedState = appManager.getListPosition(listKey);
        if(feedState != null) {
            items = feedState.items;
        }
        int index = data.getIntExtra("index", -1);
        // Example: clickedIndex 3 and returned index 7 set pendingIndex to 7 and clear
        // clickedIndex; a returned 3 gives no scroll.
        if(-1 != clickedIndex && clickedIndex != index) { // scrolled in detail view.
            clickedIndex = -1;
            pendingIndex = index;
        } else {
            pendingIndex = -1;
        }
        // Only notifies here; the scroll to pendingIndex happens in the next refreshView, e.g. via
        // onResume → onVisible.
        adapter.notifyDataSetChanged();
    }

    /** Called when the data is scrolled to a new position. */
    protected void onScrolledTo(int index) { }

    @Override
    public void setScrollListener(AbsListView.OnScrollListener listener) {
        externalScrollListener = listener;
    }

    /**
     * Adapter contract the fragment drives. It is a MultipartAdapter of FeedItem, the ListView
     * recycler listener and a registered Lifecycle. It receives scroll events and state changes,
     * item lists, row recycling and video pauses, and maps items to positions.
     */
    public static abstract class FeedListAdapter
            extends MultipartAdapter<FeedItem>
            implements AbsListView.RecyclerListener, Lifecycle {

        public FeedListAdapter(Context context) {
            super(context);
        }

        public abstract void onListDetached(AbsListView view);

        public abstract void onListAttached(AbsListView view);

        public abstract void onListIdle(AbsListView view);

        public abstract void onListScrolled(AbsListView view);

        public abstract void setItems(List<FeedItem> items);

        public abstract FeedItem findItem(ListView view);

        public abstract void recycleView(View view);

        public abstract void onScrollStateChange(AbsListView view, int scrollState);

        public abstract void onScrolled(AbsListView view, int scrollState, int firstIndex, int visibleCount, int totalCount);

        public abstract void onPauseVideos();

        /**
         * Position of the item in the adapter, without header rows; scrollToPending adds the
         * header count.
         */
        public abstract int getPosition(FeedItem item);

    }

}

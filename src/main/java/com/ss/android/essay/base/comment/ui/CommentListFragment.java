/*
 * Shows a pull-to-refresh list of comment feed items for the list id and user id in its arguments,
 * loading pages through FeedLoadTask and receiving them in onQueryResult. The loading flag allows
 * one request at a time: loadComments refuses while it is set, and onQueryResult or the no-network
 * path clears it. pageState records whether a refresh or a further load may still return items,
 * and each reply is filtered through FeedMerger before being appended to comments, which is then
 * copied into the adapter. Digg and bury taps change the comment locally at once and send the
 * action on a background thread. A later message 1011 carrying a digg state saves the action to
 * ChannelCache. Notices and scroll hints are hidden again by delayed runnables.
 */
package com.ss.android.essay.base.comment.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.app.LoadingStatusListener;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.app.FeedMerger;
import com.ss.android.essay.base.comment.adapter.CommentAdapter;
import com.ss.android.essay.base.database.ChannelCache;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.feed.data.FeedPageState;
import com.ss.android.essay.base.feed.worker.FeedLoadTask;
import com.ss.android.essay.base.feed.worker.FeedRequest;
import com.ss.android.newmedia.app.CommentHostActivity;
import com.ss.android.newmedia.query.ResultCallback;
import com.ss.android.newmedia.query.WeakQueryHandler;
import com.ss.android.sdk.app.CommentActionState;
import com.ss.android.sdk.app.CommentActionThread;
import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.sdk.model.Comment;
import com.ss.android.sdk.view.ActionAnimView;

import java.util.ArrayList;
import java.util.List;

public class CommentListFragment extends BaseFragment implements WeakHandler.HandlerCallback,
    CommentAdapter.CommentActionListener, ResultCallback<FeedRequest> {

    static final Object LOCK = new Object();
    private PullToRefreshListView pullToRefresh;

    private ListView listView;
    private TextView scrollNotifyView;
    private TextView errorButton;
    protected ILoadingLayout loadingLayout;
    private View errorLayout;
    private ViewGroup notifyLayout;
    private TextView notifyText;
    private CommentAdapter adapter;
    private CommentHostActivity hostCallback;
    /**
     * Incremented for every request and passed along with it.
     */
    private long requestId;
    private long userId;

    /**
     * Passed to each FeedLoadTask; this fragment is its result callback.
     */
    private final WeakQueryHandler<FeedRequest> loader = new WeakQueryHandler<FeedRequest>(this);
    /**
     * Passed to CommentActionThread; its messages arrive in handleMsg.
     */
    private WeakHandler messageHandler = new WeakHandler(this);

    private final List<FeedItem> comments = new ArrayList<FeedItem>();
    protected final FeedPageState pageState = new FeedPageState();
    /**
     * Starts true so that the first reply may clear the list.
     */
    private boolean isRefresh = true;
    private boolean loading = false;
    /**
     * Stays -1 until the arguments supply list_id.
     */
    private int listId = -1;

    private void showTip(int iconId, int textAster) {
        if (hostCallback != null) {
            hostCallback.showTip(iconId, textAster);
        }
    }

    private void showNoticeRes(int contentRes, boolean vanish, int duration) {
        showNotice(getString(contentRes), vanish, duration);
    }

    /**
     * Does nothing if the view is gone, the layout is missing or the text is null. With vanish
     * set, the notice hides after the given number of milliseconds.
     */
    private void showNotice(String content, boolean vanish, int duration) {
        if (!isViewValid() || notifyLayout == null || content == null) {
            return;
        }
        notifyLayout.setVisibility(View.VISIBLE);
        notifyText.setText(content);
        if (vanish) {
            notifyLayout.postDelayed(hideNotifyTask, duration);
        }
    }

    /**
     * Stops while a load runs or when neither direction is open. Online, it loads only if
     * refreshable, so with refreshable false and loadable true it returns without loading.
     * Offline, it loads only for special lists that are still loadable.
     */
    final void loadMoreIfNeeded() {
        if (loading) {
            return;
        }

        boolean refreshable = pageState.refreshable;
        boolean loadable = pageState.loadable;

        if(!refreshable && !loadable) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            //无网络
            if (!AppData.isSpecialListId(listId)) {
                return;
            }
            if (!loadable) {
                return;
            }
        } else {

            if (refreshable) {
                loadComments(false);
            }
            return;

        }
        loadComments(false);
    }

    /**
     * Hosts that implement LoadingStatusListener learn whether a load is running;
     * GodCommentActivity uses this to show or hide its progress view.
     */
    private void notifyLoadState() {
        FragmentActivity activity = this.getActivity();
        if (activity instanceof LoadingStatusListener) {
            ((LoadingStatusListener) activity).onLoadingStatusChanged(this, loading);
        }
    }

    void showHint(int stringID) {
        showScrollNotify(null, stringID, true);
    }

    @Override
    public void onCommentAction(FeedItem item, ActionAnimView diggAnim, boolean isDigg) {
        // Items without an essay or a comment are dropped here, because diggComment reads the
        // comment without checking it.
        if(item == null || item.essay == null || item.comment==null) {
            return;
        }
        diggComment(item, diggAnim, isDigg);
    }

    /**
     * 显示滚动通知。
     *
     * @param content       通知内容
     * @param stringID      通知内容
     * @param autoCloseTime true表示自动消失
     */
    void showScrollNotify(String content, int stringID, boolean autoCloseTime) {
        if (!isViewValid() || scrollNotifyView == null) {
            return;
        }

        // Text takes precedence over a resource id, and with neither there is nothing to show.
        if (content == null && stringID <= 0) {
            return;
        }

        if (content != null) {
            scrollNotifyView.setText(content);
        } else {
            scrollNotifyView.setText(stringID);
        }

        // Removing the pending hide first gives a new hint its full three seconds.
        scrollNotifyView.removeCallbacks(hideScrollNotifyTask);
        scrollNotifyView.setVisibility(View.VISIBLE);
        if (autoCloseTime) {
            scrollNotifyView.postDelayed(hideScrollNotifyTask, 3000);
        }
    }

    /**
     * task to hide scroll notify
     */
    final Runnable hideScrollNotifyTask = new HideScrollNotifyTask(this);

    final Runnable hideNotifyTask = new HideNotifyTask(this);

    @Override
    public void onQueryResult(boolean ret, FeedRequest request) {
        // Replies that arrive after the view is gone are dropped.
        if(!isViewValid()) {
            return;
        }

        // A load-more reply sets loadable from hasMore, and a refresh reply sets refreshable from
        // hasMore.
        if (request.loadMore) {
            pageState.loadable = request.hasMore;
        } else {
            pageState.refreshable = request.hasMore;
        }
        // A refresh whose reply reports more items replaces the list; otherwise the new items are
        // appended to the current ones.
        if (isRefresh && pageState.refreshable) {
            comments.clear();
        }

        Activity activity = getActivity();
        // The hosting comment screen reports RESULT_OK once any reply arrives.
        if (activity instanceof GodCommentActivity) {
            activity.setResult(Activity.RESULT_OK);
        }


        List<FeedItem> cellRefs = FeedMerger.filterNewEssays(comments, request.data);

        int newSize = cellRefs.size();
        // The adapter is refilled and notified only when the reply adds items.
        if (newSize > 0 ) {
            comments.addAll(cellRefs);
            adapter.setItems(comments);
            adapter.notifyDataSetChanged();
        }

        // With no new items, the "no more content" notice shows for 3 s. Otherwise a refresh
        // reports the count, so 5 new items fill the update pattern with 5.
        if (comments.isEmpty() || newSize <= 0) {
            showNoticeRes(R.string.ss_no_more_content, true, 3000);
        } else {
            errorLayout.setVisibility(View.GONE);
            if (!request.loadMore) {
                String notice = String.format(getString(R.string.ss_pattern_update),
                    newSize);
                showNotice(notice, true, 3000);
            }
        }

        // Clearing these flags lets loadComments run again; onRefreshComplete stops the pull
        // spinner.
        loading = false;
        isRefresh = false;
        pullToRefresh.onRefreshComplete();

        notifyLoadState();
    }

    /**
     * load new feeds from server
     *
     * @param isRefresh true:load new feeds; false:load feed further
     */
    void loadComments(boolean isRefresh) {
        FragmentActivity activity = getActivity();
        // While a load runs, a refresh request only shows the loading hint; the call itself is
        // dropped.
        if (loading || pullToRefresh == null || activity == null) {
            if (loading && isRefresh) {
                showHint(R.string.ss_hint_loading);
            }
            return;
        }

        boolean asyncLoading = false;
        boolean special = AppData.isSpecialListId(listId);
        // For non-special lists, load-more stays blocked until a reply sets loadable again.
        if (!special) {
            pageState.loadable = false;
        }

        if (isRefresh) {
            pullToRefresh.setRefreshing();
        }

        requestId++;
        pullToRefresh.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        loading = true;
        this.isRefresh = isRefresh;

        boolean isNetworkOn = NetworkUtils.isNetworkAvailable(activity);
        // Offline, a special list with nothing shown still sends a request, marked through the
        // asyncLoading argument.
        if (!isNetworkOn && comments.isEmpty() && special) {
            asyncLoading = true;
        }

        if (asyncLoading || isNetworkOn) {
            long minGid = -1;
            long maxGid = -1;
            // Refresh sends the first item's id as minGid, and load-more sends the last item's id
            // as maxGid. An empty list sends -1 for both. The page size is 20.
            if (!comments.isEmpty()) {
                if (this.isRefresh) {
                    minGid = comments.get(0).getItemId();
                } else {
                    maxGid = comments.get(comments.size() - 1).getItemId();
                }
            }

            notifyLoadState();

            FeedRequest request = new FeedRequest(requestId, asyncLoading, listId, userId, minGid,
                maxGid, 20, false);
            FeedLoadTask task = new FeedLoadTask(activity, loader, request);
            task.start();
        } else {
            // Offline with nothing to request, it shows an error notice and resets the flags just
            // as a reply would.
            showNoticeRes(R.string.ss_error_no_connections, true, 3000);
            loading = false;
            this.isRefresh = false;
            pullToRefresh.onRefreshComplete();
            notifyLoadState();
        }
    }

    /**
     * Refuses a digg on one's own comment (only when logged in), and refuses any item already
     * digged or buried, showing a tip in each case. Otherwise it marks the comment and bumps its
     * count locally, then plays the animation or shows the bury tip. The server call is sent only
     * when the network is up, so offline actions stay local. Returns true when the action was
     * applied.
     */
    public boolean diggComment(FeedItem item, ActionAnimView animView, boolean digg) {
        boolean handled = false;
        Comment comment = item.comment;
        Essay essay = item.essay;
        SpipeDataManager spipe = SpipeDataManager.getInstance();
        if (spipe.isLogin() && spipe.getUserId() == comment.userId) {
            showTip(0, R.string.ss_hint_digg_self_comment);
        } else if (comment.userDigged) {
            showTip(0, R.string.ss_hint_digg);
        } else if (comment.userBuried) {
            showTip(0, R.string.ss_hint_bury);
        } else {
            String action;
            if (digg) {
                action = "digg";
                comment.userDigged = true;
                comment.diggCount++;
                if (AppData.initAdSdkIfNeeded().isDiggAnimEnabled()) {
                    animView.playExitAnimation();
                }
            } else {
                action = "bury";
                comment.userBuried = true;
                comment.buryCount++;
                showTip(R.drawable.ic_toast_bury, R.string.ss_comment_bury_ok);
            }

            FragmentActivity activity = getActivity();
            if(NetworkUtils.isNetworkAvailable(activity)) {
                // A missing essay sends group id 0.
                long groupId = essay != null? essay.remoteId : 0;
                new CommentActionThread(activity, messageHandler, action, comment, groupId).start();
            }
            adapter.notifyDataSetChanged();
            handled = true;
        }

        return handled;
    }

    void hideScrollNotify() {
        if (!isViewValid() || scrollNotifyView == null) {
            return;
        }
        scrollNotifyView.setVisibility(View.GONE);
    }

    void hideNotify() {
        if (!isViewValid() || notifyLayout == null) {
            return;
        }
        notifyLayout.setVisibility(View.GONE);
    }

    @Override
    public void handleMsg(Message msg) {
        // For message 1011 carrying a digg state, it records the comment as digged in
        // ChannelCache. Other actions and codes are ignored.
        switch (msg.what) {
            case 1011:
                if(msg.obj instanceof CommentActionState) {
                    CommentActionState actionState = (CommentActionState) msg.obj;
                    if(actionState.action == "digg") {
                        ChannelCache.getInstance(getActivity()).saveCommentAction(actionState.commentId,true);
                    }

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        if (activity instanceof CommentHostActivity) {
            hostCallback = (CommentHostActivity) activity;
        }

        Bundle args = getArguments();
        if (args != null) {
            // Missing arguments leave listId at -1 and userId at 0.
            listId = args.getInt("list_id", -1);
            userId = args.getLong("user_id", 0);
        }

        pageState.reset();
        // loadingLayout was set in onCreateView, which the fragment lifecycle runs before this
        // method.
        loadingLayout.setLoadingDrawable(activity.getResources().getDrawable(R.drawable.ic_refresh_normal));

        // Rows show close buttons only when a nonzero user id matches the logged-in user.
        boolean isMine = userId != 0 && SpipeDataManager.getInstance().getUserId() == userId;
        adapter = new CommentAdapter(getActivity(), isMine, this);
        // Registering the adapter forwards pause, resume and destroy to its image loaders.
        registerLifecycle(adapter);
        listView.setAdapter(adapter);
        listView.setRecyclerListener(adapter);

        pullToRefresh.setOnRefreshListener(new PullRefreshListener(this));
        listView.setOnScrollListener(new LoadMoreScrollListener(this));
        // The first load runs as a refresh.
        loadComments(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Only finds views and wires the retry button here; the adapter and loading start in
        // onActivityCreated, once the activity exists.
        View view = inflater.inflate(R.layout.my_comment_fragment, container, false);
        pullToRefresh = (PullToRefreshListView) view.findViewById(R.id.listview);

        loadingLayout = pullToRefresh.getLoadingLayoutProxy();

        //listview
        listView = pullToRefresh.getRefreshableView();
        scrollNotifyView = (TextView) view.findViewById(R.id.scroll_notify_view);

        errorButton = (TextView) view.findViewById(R.id.error_btn);
        errorLayout = view.findViewById(R.id.error_layout);
        errorButton.setOnClickListener(new RetryClickListener(this));

        notifyLayout = (ViewGroup) view.findViewById(R.id.notify_layout);
        notifyText = (TextView) notifyLayout.findViewById(R.id.notify_view_text);

        return view;
    }

    @Override
    public void onDestroy() {
        // Resets page state so neither direction is marked loadable after destruction.
        pageState.reset();
        super.onDestroy();
    }
}

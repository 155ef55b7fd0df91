/*
 * Drives the comment page of one essay: a ListView holds the essay as a header view, the comments
 * through a CommentAdapter, and a load-state footer. A CommentLoader fetches pages into its hot
 * and normal ActionSets, whose user lists are handed to the adapter. This class edits the same
 * lists for local adds and deletes before calling notifyDataSetChanged. Row clicks, long presses
 * and scrolling arrive through small listener classes that call back into the package-private
 * methods here. bindEssay must run before any list action, because thread and loader.thread stay
 * null until then.
 */
package com.ss.android.essay.base.detail.comment;

import android.content.Context;
import android.graphics.ColorFilter;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.detail.MoreActionDialog;
import com.ss.android.essay.base.detail.ui.DetailItemCallback;
import com.ss.android.essay.base.download.NotifyingImageLoader;
import com.ss.android.essay.base.feed.adapter.FeedItemCallback;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.share.essay.EssayActionManager;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.app.CommentHostActivity;
import com.ss.android.sdk.MediaItem;
import com.ss.android.sdk.activity.CommentActivity;
import com.ss.android.sdk.app.DeleteCommentThread;
import com.ss.android.sdk.app.LoadStateView;
import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.sdk.model.Comment;

public class CommentListController
{
    /**
     * Footer load-state view whose retry action asks the loader for the next page again.
     */
    private class FooterHolder extends LoadStateView
    {
        @Override
        protected void onRetry()
        {
            loader.loadMore();
        }
        
        public FooterHolder(View view)
        {
            super(view);
        }
    }


    /**
     * Null unless the context is a CommentHostActivity; showToast falls back to a plain toast in
     * that case.
     */
    final CommentHostActivity host;
    /**
     * Null unless the context implements DetailItemCallback; it receives reply requests and
     * comment count refreshes.
     */
    final DetailItemCallback detailCallback;
    final Context context;
    /**
     * When showHeader and showFooter are both false, scroll visibility changes are not forwarded
     * to the essay header.
     */
    final boolean showHeader;
    final boolean showFooter;
    public final ListView listView;
    public LoadStateView footerHolder;
    public EssayItemHolder essayHolder;
    /**
     * The essay set by bindEssay, which is also what the loader holds as its thread; its
     * commentCount is kept in step with local adds and deletes.
     */
    public MediaItem thread;
    CommentAdapter adapter;
    CommentLoader loader;
    /**
     * Created on the first long press and reused after that.
     */
    MoreActionDialog actionDialog;
    /**
     * Holds the loadCount at the moment a scroll was posted, or -1; ScrollToPositionTask scrolls
     * only while the two values are still equal.
     */
    int scrollRequest = -1;
    /**
     * Incremented by every bindEssay, so a delayed scroll posted for an earlier essay no longer
     * matches scrollRequest.
     */
    int loadCount = 0;
    /**
     * Adapter index picked by the last long press, already shifted past the headers. It is reset
     * to -1 by bindEssay, which makes deleteSelected and replyToSelected do nothing.
     */
    int selectedPosition = -1;

    public CommentListController(Context ctx, View view, boolean dualSection, CommentAdapter commentadapter, FeedItemCallback feeditemcallback, EssayActionManager essayactionmanager, NotifyingImageLoader notifyingimageloader, int i, String s, ColorFilter colorfilter, 
            boolean contentFlag, PowerManager.WakeLock wakelock, int position, boolean showHeader, boolean showFooter)
    {
        super();
        if(ctx instanceof CommentHostActivity)
            host = (CommentHostActivity)ctx;
        else
            host = null;
        if(ctx instanceof DetailItemCallback)
            detailCallback = (DetailItemCallback)ctx;
        else
            detailCallback = null;
        context = ctx;
        this.showHeader = showHeader;
        this.showFooter = showFooter;
        listView = (ListView)view.findViewById(R.id.detail_page_listview);
        // Header and footer are added before setAdapter, which older ListView versions require;
        // setupHeader adds the only header, so it sits at list position 0.
        setupHeader(feeditemcallback, essayactionmanager, notifyingimageloader, i, s, colorfilter, contentFlag, wakelock, position, showHeader, showFooter);
        View footer = LayoutInflater.from(ctx).inflate(R.layout.ss_comment_footer, null, false);
        footerHolder = new FooterHolder(footer.findViewById(R.id.ss_footer_content));
        listView.addFooterView(footer, null, false);
        // The loader must exist before the adapter, because the comment mode and the lists given
        // to the adapter both come from it.
        loader = new CommentLoader(this, dualSection);
        CommentActivity.CommentMode commentmode = loader.isDualSection ? CommentActivity.CommentMode.DUAL_SECTION : CommentActivity.CommentMode.NORMAL;
        // A caller-supplied adapter is reused but rewired to this detail callback; otherwise a new
        // one is built in the loader's mode.
        if(commentadapter == null)
        {
            commentadapter = new CommentAdapter(ctx, commentmode, false, null, detailCallback);
            adapter = commentadapter;
        } else
        {
            adapter = commentadapter;
            adapter.setDetailView(detailCallback);
        }
        adapter.setRecentComments(loader.normalComments.users);
        adapter.setHotComments(loader.hotComments.users);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new CommentScrollListener(this));
        listView.setOnItemClickListener(new CommentItemClickListener(this));
        listView.setOnItemLongClickListener(new CommentItemLongClickListener(this));
    }

    private void setupHeader(FeedItemCallback feeditemcallback, EssayActionManager essayactionmanager, NotifyingImageLoader notifyingimageloader, int i, String s, ColorFilter colorfilter, boolean contentFlag, PowerManager.WakeLock wakelock, int position, boolean showHeader, boolean showFooter)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.pager_item, null);
        listView.addHeaderView(view, null, false);
        essayHolder = new EssayItemHolder(context, view, feeditemcallback, essayactionmanager, notifyingimageloader, i, s, colorfilter, contentFlag, wakelock, position);
    }

    /**
     * Resets the header's video view; called when the long-press menu opens.
     */
    private void refreshPlayer()
    {
        essayHolder.release();
    }

    /**
     * Takes an adapter index with the headers already subtracted. Out-of-range indexes and null
     * comments are ignored, and the analytics label depends on whether the signed-in user wrote
     * the comment.
     */
    final void replyAt(int i)
    {
        if(i < 0 || i >= adapter.getCount())
            return;
        Comment comment = adapter.getComment(i);
        if(comment == null)
            return;
        if(comment.userId == SpipeDataManager.getInstance().getUserId())
            EventLogger.onEvent(context, "xiangping", "reply_myself", comment.groupId, comment.commentId);
        else
            EventLogger.onEvent(context, "xiangping", "reply_others", comment.groupId, comment.commentId);
        detailCallback.onItemUpdated(thread, comment);
    }

    /**
     * Deletes the comment chosen by the last long press. It is removed locally first, so the list,
     * the counts and the empty state update at once; the server delete runs afterwards on its own
     * thread.
     */
    final void deleteSelected()
    {
        if(thread == null || selectedPosition < 0 || selectedPosition >= adapter.getCount())
            return;
        // Without a network the method stops before touching the lists or the counts.
        if(!NetworkUtils.isNetworkAvailable(context))
        {
            showToast(R.string.network_unavailable);
            return;
        }
        Comment comment = adapter.getComment(selectedPosition);
        if(comment == null)
            return;
        EventLogger.onEvent(context, "xiangping", "delete_myself", comment.groupId, comment.commentId);
        // The hot list is tried only when removal from the normal list fails.
        if(!loader.normalComments.users.remove(comment))
            loader.hotComments.users.remove(comment);
        // Example: with commentCount 1 the count drops to 0, and the footer switches to the sofa
        // state below.
        thread.commentCount--;
        adapter.setTotalCount(thread.commentCount);
        if(detailCallback != null)
            detailCallback.onItemRefresh(thread);
        AppConfig.getInstance().notifyDuration(comment.commentId);
        adapter.notifyDataSetChanged();
        if(thread.commentCount == 0)
            footerHolder.showSofa();
        (new DeleteCommentThread(context, null, comment.commentId, true)).start();
    }

    /**
     * Records the index before the null check, sets the dialog's actions for that comment, and
     * shows the dialog only if it is not already showing.
     */
    final void showItemMenu(int i)
    {
        if(i < 0 || i >= adapter.getCount())
            return;
        selectedPosition = i;
        Comment comment = adapter.getComment(i);
        if(comment == null)
            return;
        EventLogger.onEvent(context, "xiangping", "long_press");
        if(actionDialog == null)
            actionDialog = new MoreActionDialog(context);
        boolean flag;
        android.view.View.OnClickListener onclicklistener;
        // flag is true when the signed-in user wrote the comment; it enables delete and selects
        // the reply event label.
        if(SpipeDataManager.getInstance().getUserId() == comment.userId)
            flag = true;
        else
            flag = false;
        onclicklistener = null;
        // Only the author of a comment may delete it
        if(flag)
            onclicklistener = new DeleteClickListener(this);
        actionDialog.setActions(comment.text, onclicklistener, new ReplyMenuClickListener(this, flag));
        if(!actionDialog.isShowing())
            actionDialog.show();
        refreshPlayer();
    }

    /**
     * Unlike replyAt, this path also requires a bound thread and an available network before it
     * hands the comment to the detail callback.
     */
    final void replyToSelected()
    {
        if(thread == null || selectedPosition < 0 || selectedPosition >= adapter.getCount())
            return;
        if(!NetworkUtils.isNetworkAvailable(context))
        {
            showToast(R.string.network_unavailable);
            return;
        }
        Comment comment = adapter.getComment(selectedPosition);
        if(comment == null)
        {
            return;
        } else
        {
            detailCallback.onItemUpdated(thread, comment);
            return;
        }
    }

    public void refreshHeader()
    {
        essayHolder.onResume();
    }

    /**
     * Shows the message through the host activity's tip when there is a host, and as a plain toast
     * otherwise.
     */
    void showToast(int i)
    {
        if(host != null)
        {
            host.showTip(0, i);
            return;
        } else
        {
            ViewUtils.showToast(context, i);
            return;
        }
    }

    /**
     * Order matters here. reset gives the loader a fresh request id so older replies are dropped,
     * loadCount++ cancels pending scrolls, and the footer is cleared before a new load shows its
     * own state.
     */
    public void bindEssay(FeedItem feeditem, long anchorTime, boolean pendingScroll, boolean barFlag, int startPosition)
    {
        thread = feeditem.essay;
        loader.reset(thread, pendingScroll, anchorTime);
        loadCount++;
        selectedPosition = -1;
        footerHolder.hideAll();
        // A thread with extra info fetches no comments here; the scroll listener also skips
        // loading for such threads.
        if(!loader.thread.hasExtraInfo())
            loader.loadMore();
        essayHolder.bind(feeditem, barFlag, startPosition);
    }

    /**
     * Accepts a newly posted comment only when its shareText equals the key of the current thread,
     * so a comment meant for another essay is ignored.
     */
    public void addNewComment(Comment comment)
    {
        if(comment == null || comment.shareText == null)
            return;
        String s = loader.thread.makeKey();
        if(!comment.shareText.equals(s))
        {
            return;
        } else
        {
            loader.normalComments.users.add(0, comment);
            footerHolder.hideAll();
            thread.commentCount++;
            adapter.setTotalCount(thread.commentCount);
            adapter.notifyDataSetChanged();
            // Skip the header views and the hot section with its title row
            int i = listView.getHeaderViewsCount();
            if(!loader.hotComments.users.isEmpty())
                i += loader.hotComments.users.size() + 1;
            // Example: one header and three hot comments give i = 1 + 3 + 1 = 5, so the list
            // scrolls to position 6.
            scrollToPosition(i + 1);
            if(detailCallback != null)
            {
                detailCallback.onItemRefresh(thread);
                return;
            }
        }
    }

    void onScrollVisibility(boolean flag)
    {
        if(showHeader || showFooter)
            essayHolder.onVisibilityChanged(flag);
    }

    public MediaItem getCurrentThread()
    {
        return loader.thread;
    }

    /**
     * The scroll runs 100 ms later through the list's message queue and is dropped if bindEssay
     * ran in between.
     */
    void scrollToPosition(int i)
    {
        scrollRequest = loadCount;
        listView.postDelayed(new ScrollToPositionTask(this, i), 100L);
    }
}

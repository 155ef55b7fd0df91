/*
 * Fetches comment pages for one essay and merges them into a hot ActionSet and a normal ActionSet
 * that the list controller displays. loadMore starts a CommentQueryTask, whose result comes back
 * as a message to handleMsg through a WeakHandler. A reply is applied only when it matches the
 * current requestId and thread. The loading flag allows one request at a time, and reset must
 * supply a thread before loadMore, which reads thread and the list sizes.
 */
package com.ss.android.essay.base.detail.comment;

import android.os.Message;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.database.ChannelCache;
import com.ss.android.sdk.MediaItem;
import com.ss.android.sdk.app.ActionSet;
import com.ss.android.sdk.app.CommentQueryTask;
import com.ss.android.sdk.model.ListConfig;

import java.util.Random;

public class CommentLoader
    implements WeakHandler.HandlerCallback
{

    WeakHandler handler;
    CommentListController owner;
    boolean isDualSection;
    MediaItem thread;
    ActionSet hotComments;
    ActionSet normalComments;
    boolean pendingScroll;
    long anchorTime;
    /**
     * Changes with every request and on every reset; replies carrying any other value are
     * discarded.
     */
    private int requestId;
    /**
     * True from loadMore until a matching reply arrives, or until reset clears it.
     */
    private boolean loading;

    CommentLoader(CommentListController commentlistcontroller, boolean dualSection)
    {
        super();
        handler = new WeakHandler(this);
        owner = commentlistcontroller;
        isDualSection = dualSection;
        hotComments = new ActionSet();
        normalComments = new ActionSet();
    }

    /**
     * Maps the reply's error code to a footer state; any code other than the three listed shows
     * the generic error.
     */
    private void handleFailure(ListConfig listconfig)
    {
        switch(listconfig.errorCode)
        {
        case 12:
            owner.footerHolder.showNoConnection();
            break;

        case 14:
            owner.footerHolder.showTimeout();
            break;

        case 15:
            owner.footerHolder.showNetworkError();
            break;

        default:
            owner.footerHolder.showUnknownError();
            break;
        }
    }

    private void handleSuccess(ListConfig listconfig)
    {
        if(listconfig.viewType != requestId || listconfig.account.remoteId != thread.remoteId)
            return;
        // Hot comments are appended only when pageSize is 0, normal comments on every reply.
        // active gates later loadMore calls and also selects the footer state.
        if(listconfig.pageSize == 0)
            hotComments.users.addAll(listconfig.footerItem.users);
        normalComments.users.addAll(listconfig.emptyItem.users);
        normalComments.active = listconfig.emptyItem.active;
        if(normalComments.active)
            owner.footerHolder.showLoadMore();
        else
            owner.footerHolder.hideAll();
        // When the server total differs, it overwrites the local count, is written to ChannelCache
        // and is reported to the detail callback.
        if(thread.commentCount != listconfig.totalCount)
        {
            thread.commentCount = listconfig.totalCount;
            ChannelCache.getInstance(owner.context).updateCommentCount(thread.remoteId, thread.commentCount);
            owner.detailCallback.onItemRefresh(thread);
        }
        // Show the empty state when nothing is loaded or the server reports no comments
        int i;
        if(listconfig.totalCount == 0)
            i = 1;
        else
            i = 0;
        if(normalComments.users.size() + hotComments.users.size() == 0)
            i = 1;
        if(i != 0)
            owner.footerHolder.showSofa();
        owner.adapter.setTotalCount(thread.commentCount);
        owner.adapter.notifyDataSetChanged();
        // pendingScroll is one-shot: the first successful page scrolls to the first row after the
        // header views.
        if(pendingScroll)
        {
            pendingScroll = false;
            owner.scrollToPosition(owner.listView.getHeaderViewsCount());
        }
    }

    public void loadMore()
    {
        if(loading || !normalComments.active)
            return;
        // The offset sent is the number of normal comments already loaded, so with 40 loaded the
        // next request asks for 20 starting at 40. An offset of 0 resets both sets first, and only
        // later pages log a more_comment event.
        int i = normalComments.users.size();
        if(i == 0)
        {
            normalComments.reset();
            hotComments.reset();
        } else
        {
            EventLogger.onEvent(owner.context, "xiangping", "more_comment");
        }
        loading = true;
        requestId++;
        owner.footerHolder.showLoading();
        int j = -1;
        if(!isDualSection)
            j = 1;
        ListConfig listconfig = new ListConfig(requestId, thread, j, i, 20, anchorTime, false);
        (new CommentQueryTask(owner.context, handler, listconfig)).start();
    }

    /**
     * loading is cleared so the new thread can load at once; a request still in flight from before
     * is then ignored by the id check.
     */
    void reset(MediaItem mediaitem, boolean scroll, long l)
    {
        thread = mediaitem;
        pendingScroll = scroll;
        anchorTime = l;
        loading = false;
        // Fresh random request id so replies to earlier requests are ignored
        requestId = (new Random(System.currentTimeMillis())).nextInt();
        normalComments.reset();
        hotComments.reset();
    }

    /**
     * Only messages 1003 and 1004 are handled, as success and failure. The stale check runs before
     * loading is cleared, so an old reply cannot release the flag of a newer request.
     */
    @Override
    public void handleMsg(Message message)
    {
        boolean success;
        switch(message.what)
        {
        case 1003: 
            success = true;
            break;

        case 1004: 
            success = false;
            break;

        default:
            return;
        }
        ListConfig listconfig = (ListConfig)message.obj;
        if(listconfig.viewType != requestId || listconfig.account.remoteId != thread.remoteId)
            return;
        loading = false;
        if(success)
            handleSuccess(listconfig);
        else
            handleFailure(listconfig);
    }

}

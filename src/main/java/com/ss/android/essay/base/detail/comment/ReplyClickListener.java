/*
 * Starts a reply from a comment row's reply button. It re-reads the comment at the holder's
 * position, logs whether the user is replying to their own comment, and hands the comment to the
 * adapter's detail view.
 */
package com.ss.android.essay.base.detail.comment;

import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.sdk.model.Comment;

class ReplyClickListener implements View.OnClickListener
{
    final CommentAdapter adapter;
    final CommentAdapter.CommentHolder holder;
    
    ReplyClickListener(CommentAdapter commentadapter, CommentAdapter.CommentHolder commentholder)
    {
        super();
        adapter = commentadapter;
        holder = commentholder;
    }

    @Override
    public void onClick(View view)
    {
        // holder.position is the adapter index of the recycled row; an index outside the current
        // data, or a null comment, stops the reply here.
        if(holder.position < 0 || holder.position >= adapter.getCount())
            return;
        Comment comment = adapter.getComment(holder.position);
        if(comment == null)
            return;
        if(comment.userId == SpipeDataManager.getInstance().getUserId())
            EventLogger.onEvent(adapter.context, "xiangping", "reply_myself", comment.groupId, comment.commentId);
        else
            EventLogger.onEvent(adapter.context, "xiangping", "reply_others", comment.groupId, comment.commentId);
        adapter.detailView.onItemUpdated(adapter.diggListener, comment);
    }
}

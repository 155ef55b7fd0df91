/*
 * Handles a tap on a comment's digg counter by logging it and then asking the adapter to refresh
 * the digg state of that comment.
 */
package com.ss.android.essay.base.detail.comment;

import android.view.View;

import com.ss.android.common.event.EventLogger;

class DiggCountClickListener implements View.OnClickListener
{
    final CommentAdapter.CommentHolder holder;
    
    DiggCountClickListener(CommentAdapter.CommentHolder commentholder)
    {
        super();
        holder = commentholder;
    }

    @Override
    public void onClick(View view)
    {
        // Both ids default to 0 when the adapter has no digg listener or the holder has no
        // comment.
        long itemId = 0L;
        if(holder.adapter.diggListener != null)
            itemId = holder.adapter.diggListener.localId;
        long commentId = 0L;
        if(holder.comment != null)
            commentId = holder.comment.commentId;
        EventLogger.onEvent(holder.adapter.context, "comment", "digg_button", itemId, commentId);
        holder.adapter.refreshDiggState(holder.comment, holder);
    }
}

/*
 * Logs a digg-button event with the item's local id and the comment id, then asks the adapter to
 * update the digg view for the holder's comment.
 */
package com.ss.android.sdk.app;

import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.sdk.MediaItem;

class DiggButtonClickListener
    implements android.view.View.OnClickListener
{

    DiggButtonClickListener(com.ss.android.sdk.app.CommentAdapter.CommentHolder commentHolder)
    {
        holder = commentHolder;
    }

    @Override
    public void onClick(View view)
    {
        // A null mActionHelper or a null comment logs 0 for that id instead of failing.
        MediaItem mediaItem = holder.adapter.mActionHelper;
        long groupId;
        long commentId;
        if (mediaItem != null)
            groupId = mediaItem.localId;
        else
            groupId = 0L;
        if (holder.comment != null)
            commentId = holder.comment.commentId;
        else
            commentId = 0L;
        EventLogger.onEvent(holder.adapter.mContext, "comment", "digg_button", groupId, commentId);
        holder.adapter.updateDiggView(holder.comment, holder);
    }

    final com.ss.android.sdk.app.CommentAdapter.CommentHolder holder;
}

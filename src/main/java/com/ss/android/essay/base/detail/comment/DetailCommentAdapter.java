/*
 * A CommentAdapter for the detail page that logs an extra event after each digg refresh, with the
 * comment's group id and 0 as the second id; it passes no detail callback at construction.
 */
package com.ss.android.essay.base.detail.comment;

import android.content.Context;

import com.ss.android.common.event.EventLogger;
import com.ss.android.sdk.activity.CommentActivity;
import com.ss.android.sdk.model.Comment;

public class DetailCommentAdapter extends CommentAdapter
{

    public DetailCommentAdapter(Context context, CommentActivity.CommentMode commentmode, boolean flag)
    {
        super(context, commentmode, flag, null, null);
    }

    @Override
    protected void refreshDiggState(Comment comment, CommentAdapter.CommentHolder commentholder)
    {
        super.refreshDiggState(comment, commentholder);
        EventLogger.onEvent(context, "xiangping", "detail_dig_comment", comment.groupId, 0L);
    }
}

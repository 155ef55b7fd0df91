/*
 * Reply action of the long-press dialog: it closes the dialog, replies to the selected comment,
 * and then logs an event whose label depends on whether the user wrote that comment.
 */
package com.ss.android.essay.base.detail.comment;

import android.content.Context;
import android.view.View;

import com.ss.android.common.event.EventLogger;

class ReplyMenuClickListener
    implements android.view.View.OnClickListener
{
    /**
     * Set by showItemMenu to whether the signed-in user wrote the comment.
     */
    final boolean isReplyToSelf;
    final CommentListController owner;
    
    ReplyMenuClickListener(CommentListController commentlistcontroller, boolean flag)
    {
        super();
        owner = commentlistcontroller;
        isReplyToSelf = flag;
    }

    @Override
    public void onClick(View view)
    {
        owner.actionDialog.dismiss();
        owner.replyToSelected();
        Context context = owner.context;
        String s;
        if(isReplyToSelf)
            s = "long_press_reply_myself";
        else
            s = "long_press_reply_others";
        EventLogger.onEvent(context, "xiangping", s);
    }
}

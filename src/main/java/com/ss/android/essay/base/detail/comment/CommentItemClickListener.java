/*
 * Routes a tap on a comment row to CommentListController.replyAt, which starts a reply to that
 * comment.
 */
package com.ss.android.essay.base.detail.comment;

import android.view.View;
import android.widget.AdapterView;

class CommentItemClickListener implements android.widget.AdapterView.OnItemClickListener
{
    final CommentListController owner;
    
    CommentItemClickListener(CommentListController commentlistcontroller)
    {
        super();
        owner = commentlistcontroller;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
    {
        // List positions count the essay header view, so a negative result means the header was
        // tapped and the tap is ignored.
        i -= owner.listView.getHeaderViewsCount();
        if(i >= 0)
            owner.replyAt(i);
    }
}

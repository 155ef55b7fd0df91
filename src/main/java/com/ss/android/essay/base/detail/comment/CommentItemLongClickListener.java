/*
 * Routes a long press on a comment row to CommentListController.showItemMenu, which opens the
 * delete and reply dialog.
 */
package com.ss.android.essay.base.detail.comment;

import android.view.View;
import android.widget.AdapterView;

class CommentItemLongClickListener implements android.widget.AdapterView.OnItemLongClickListener
{
    final CommentListController owner;
    
    CommentItemLongClickListener(CommentListController commentlistcontroller)
    {
        super();
        owner = commentlistcontroller;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterview, View view, int i, long l)
    {
        i -= owner.listView.getHeaderViewsCount();
        if(i >= 0)
            owner.showItemMenu(i);
        // Returns true even for header presses, so the long press is always consumed and no item
        // click follows it.
        return true;
    }
}

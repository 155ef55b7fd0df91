/*
 * Delete action of the long-press dialog: it closes the dialog, logs the choice and deletes the
 * comment that showItemMenu stored as selectedPosition.
 */
package com.ss.android.essay.base.detail.comment;

import android.view.View;

import com.ss.android.common.event.EventLogger;

class DeleteClickListener
    implements android.view.View.OnClickListener
{
    final CommentListController owner;
    
    DeleteClickListener(CommentListController commentlistcontroller)
    {
        super();
        owner = commentlistcontroller;
    }

    @Override
    public void onClick(View view)
    {
        owner.actionDialog.dismiss();
        EventLogger.onEvent(owner.context, "xiangping", "long_press_delete");
        owner.deleteSelected();
    }
}

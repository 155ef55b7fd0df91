package com.ss.android.essay.base.detail.comment;

class ScrollToPositionTask implements Runnable
{
    final CommentListController owner;
    final int position;
    
    ScrollToPositionTask(CommentListController commentlistcontroller, int i)
    {
        super();
        owner = commentlistcontroller;
        position = i;
    }

    @Override
    public void run()
    {
        // Skip the scroll if another essay was bound since it was requested
        if(owner.scrollRequest == owner.loadCount)
        {
            // Cleared so a second task posted for the same load does nothing.
            owner.scrollRequest = -1;
            owner.listView.setSelection(position);
        }
    }
}

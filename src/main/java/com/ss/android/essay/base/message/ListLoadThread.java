package com.ss.android.essay.base.message;

import com.ss.android.common.BaseThread;

/**
 * Runs one list request; the result is handled through the manager's handler, not on this thread.
 */
class ListLoadThread extends BaseThread
{
    final CommentListManager manager;
    final CommentListManager.ListLoadRequest<UpdateMessage> request;

    ListLoadThread(CommentListManager paramCommentListManager, String paramString, CommentListManager.ListLoadRequest<UpdateMessage> paramListLoadRequest)
    {
        super(paramString);
        this.manager = paramCommentListManager;
        this.request = paramListLoadRequest;
    }

    @Override
    public void run()
    {
        this.manager.loadAndNotify(this.request);
    }
}

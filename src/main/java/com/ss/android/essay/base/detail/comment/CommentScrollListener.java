/*
 * Watches the comment list's scrolling to load the next page near the end, and tells the essay
 * header whether it has scrolled off-screen.
 */
package com.ss.android.essay.base.detail.comment;

import android.widget.AbsListView;

import com.ss.android.common.util.NetworkUtils;

class CommentScrollListener implements android.widget.AbsListView.OnScrollListener
{
    final CommentListController owner;
    private int firstVisibleItem;
    
    CommentScrollListener(CommentListController commentlistcontroller)
    {
        super();
        owner = commentlistcontroller;
        firstVisibleItem = 0;
    }

    @Override
    public void onScroll(AbsListView abslistview, int first, int visibleCount, int totalCount)
    {
        // Nothing happens before an essay is bound or when the thread has extra info, matching
        // bindEssay, which also skips loading then.
        if(owner.loader.thread == null || owner.loader.thread.hasExtraInfo())
            return;
        firstVisibleItem = first;
        if(!owner.footerHolder.isShowingContent() && first + visibleCount >= totalCount && NetworkUtils.isNetworkAvailable(owner.context))
            owner.loader.loadMore();
        boolean flag;
        // first >= 1 means the header at position 0 is off-screen; onScrollStateChanged reuses the
        // last value seen here.
        if(first < 1)
            flag = false;
        else
            flag = true;
        owner.onScrollVisibility(flag);
    }

    @Override
    public void onScrollStateChanged(AbsListView abslistview, int i)
    {
        boolean flag;
        if(firstVisibleItem < 1)
            flag = false;
        else
            flag = true;
        owner.onScrollVisibility(flag);
    }
}

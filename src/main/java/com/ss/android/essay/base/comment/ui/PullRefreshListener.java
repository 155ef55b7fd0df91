/*
 * Connects pull gestures to the fragment: pulling down starts a refresh load, and pulling up
 * starts nothing.
 */
package com.ss.android.essay.base.comment.ui;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class PullRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

    final CommentListFragment owner;

    PullRefreshListener(CommentListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // If a load is already running, this only shows the loading hint.
        owner.loadComments(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

}

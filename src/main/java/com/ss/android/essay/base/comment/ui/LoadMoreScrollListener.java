package com.ss.android.essay.base.comment.ui;

import android.widget.AbsListView;

/**
 * Listener that triggers load more when scrolled to the bottom.
 */
class LoadMoreScrollListener implements AbsListView.OnScrollListener {

    final CommentListFragment owner;

    /**
     * Create a listener, tied to fragment handling load more action.
     *
     * @param f the target fragment
     */
    LoadMoreScrollListener(CommentListFragment f) {
        owner = f;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires on every scroll callback while the last item is visible, so loadMoreIfNeeded must
        // tolerate repeated calls. Empty lists never trigger it.
        if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
            owner.loadMoreIfNeeded();
        }
    }
}

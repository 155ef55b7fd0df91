/*
 * Asks CommentActivity to load more comments when the list is scrolled to its end. This happens
 * only while an article and comment data exist, no load is running and the activity is ready.
 */
package com.ss.android.sdk.activity;

import android.widget.AbsListView;

import com.ss.android.common.util.NetworkUtils;

class CommentScrollListener implements AbsListView.OnScrollListener {
    CommentScrollListener(CommentActivity activity) {
        this.activity = activity;
    }

    final CommentActivity activity;


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // load more list data
        if (activity.article != null && !activity.loading
                && activity.commentData != null
                && activity.ready) {

            // True once the last visible row reaches the end, for example 10 first + 10 visible >=
            // 20 total. The current list must also report active.
            if (firstVisibleItem + visibleItemCount >= totalItemCount
                    && activity.currentList.active) {
                // No request is made while offline; the next onScroll call checks again.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    activity.loadMoreComments();
                }
            }
        }
    }

    /**
     * Scroll state changes are ignored; loading is driven by onScroll alone.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

}

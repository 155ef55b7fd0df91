/*
 * The error view's retry button restarts loading as a refresh, the same as pulling down.
 */
package com.ss.android.essay.base.comment.ui;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    final CommentListFragment owner;

    RetryClickListener(CommentListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.loadComments(true);
    }

}

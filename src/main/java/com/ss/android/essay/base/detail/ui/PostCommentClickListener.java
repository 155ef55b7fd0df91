/*
 * Opens the comment dialog for the current item when the tool bar's post-comment button is tapped.
 */
package com.ss.android.essay.base.detail.ui;

import android.view.View;

class PostCommentClickListener implements View.OnClickListener
{
    final DetailActivity activity;

    PostCommentClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openComment();
    }
}

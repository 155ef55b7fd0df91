/*
 * Opens the user profile for the comment bound at construction, through the layout; unlike the
 * other listeners, it does not read the view's tag.
 */
package com.ss.android.essay.base.feed.ui;

import android.view.View;

import com.ss.android.sdk.model.Comment;

class HotCommentItemClickListener implements View.OnClickListener {
    final Comment comment;
    final HotCommentLayout layout;

    HotCommentItemClickListener(HotCommentLayout hotCommentLayout, Comment comment1) {
        this.layout = hotCommentLayout;
        this.comment = comment1;
    }

    @Override
    public void onClick(View v) {
        layout.openUserProfile(this.comment);
    }
}

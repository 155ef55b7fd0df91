/*
 * Opens the profile page of the user who wrote the tapped comment. It serves both the avatar and
 * the name views.
 */
package com.ss.android.essay.base.comment.adapter;

import android.view.View;

import com.ss.android.essay.base.profile.ui.OtherHomePageActivity;
import com.ss.android.sdk.model.Comment;

class ProfileClickListener implements View.OnClickListener {

    final CommentItemHolder holder;

    ProfileClickListener(CommentItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Rows with no context, no bound item, or an item without a comment are ignored.
        if (holder.context == null || holder.item == null) {
            return;
        }

        Comment comment = holder.item.comment;
        if (comment == null) {
            return;
        }
        OtherHomePageActivity.start(holder.context, comment.userId, comment.userName, comment.userProfileUrl, "");
    }
}

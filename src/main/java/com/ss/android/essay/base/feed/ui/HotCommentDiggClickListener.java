/*
 * Handles the digg button of one hot comment. When the layout accepts the digg, the event is
 * logged with the comment's group and comment ids, and the count text is refreshed from the
 * comment's own fields. Once the user has dugg, the text view becomes disabled and selected.
 */
package com.ss.android.essay.base.feed.ui;

import android.view.View;
import android.widget.TextView;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.sdk.model.Comment;
import com.ss.android.sdk.view.ActionAnimView;

class HotCommentDiggClickListener implements View.OnClickListener {
    final TextView diggText;
    final ActionAnimView diggAnim;
    final Comment comment;
    final HotCommentLayout layout;

    HotCommentDiggClickListener(HotCommentLayout hotCommentLayout, Comment comment1, TextView textview, ActionAnimView actionView) {
        this.layout = hotCommentLayout;
        this.comment = comment1;
        this.diggText = textview;
        this.diggAnim = actionView;
    }

    @Override
    public void onClick(View v) {
        // Nothing changes and nothing is logged when diggComment returns false.
        if (layout.diggComment(this.comment)) {
            EventLogger.onEvent(layout.getContext(), layout.source, "click_godcomments_digg", this.comment.groupId, this.comment.commentId);
            this.diggText.setEnabled(!this.comment.userDigged);
            this.diggText.setSelected(this.comment.userDigged);
            this.diggText.setText(String.valueOf(this.comment.diggCount));
            // The exit animation plays only when the digg animation is enabled.
            if (AppData.initAdSdkIfNeeded().isDiggAnimEnabled()) {
                this.diggAnim.playExitAnimation();
            }
        }
    }
}

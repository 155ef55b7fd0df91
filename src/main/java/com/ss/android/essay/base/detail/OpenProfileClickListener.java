/*
 * Span click handler for one reply's @name in a retweet text built by RetweetTextBuilder; a click
 * opens OtherHomePageActivity for that reply's user.
 */
package com.ss.android.essay.base.detail;

import android.content.Context;

import com.ss.android.essay.base.profile.ui.OtherHomePageActivity;
import com.ss.android.essay.base.widget.CallbackClickableSpan;
import com.ss.android.sdk.model.Comment;

final class OpenProfileClickListener implements CallbackClickableSpan.OnSpanClickListener {
    final Comment.ReplyComment commentInfo;
    final Context context;

    OpenProfileClickListener(Comment.ReplyComment commentInfo, Context context) {
        this.commentInfo = commentInfo;
        this.context = context;
    }

    @Override
    public void onSpanClicked() {
        // Only a positive user id opens a profile; zero or a negative id makes the click do
        // nothing.
        if (this.commentInfo.userId > 0L) {
            OtherHomePageActivity.start(this.context, this.commentInfo.userId, this.commentInfo.userName, null, null);
        }
    }
}

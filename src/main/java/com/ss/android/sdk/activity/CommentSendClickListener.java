/*
 * Send-button listener; each click calls CommentActivity.writeComment, exactly as the retry
 * listener does.
 */
package com.ss.android.sdk.activity;

import android.view.View;

class CommentSendClickListener implements View.OnClickListener {
    CommentSendClickListener(CommentActivity activity) {
        this.activity = activity;
    }

    final CommentActivity activity;


    @Override
    public void onClick(View v) {
        activity.writeComment();
    }

}

/*
 * Click listener that calls CommentActivity.writeComment on each click, the same call the
 * send-button listener makes.
 */
package com.ss.android.sdk.activity;

import android.view.View;

class CommentRetryClickListener implements View.OnClickListener {
    CommentRetryClickListener(CommentActivity activity) {
        this.activity = activity;
    }

    final CommentActivity activity;


    @Override
    public void onClick(View v) {
        activity.writeComment();
    }

}

/*
 * Click listener that asks CommentActivity to toggleSort on each click; the clicked view is not
 * read.
 */
package com.ss.android.sdk.activity;

import android.view.View;

class CommentButtonClickListener implements View.OnClickListener {
    CommentButtonClickListener(CommentActivity activity) {
        this.activity = activity;
    }

    final CommentActivity activity;


    @Override
    public void onClick(View v) {
        activity.toggleSort();
    }

}

/*
 * Click listener that calls startGenerate on its ShareHotCommentActivity.
 */
package com.ss.android.essay.base.feed.ui;

import android.view.View;

class ShareHotCommentCloseListener implements View.OnClickListener {
    final ShareHotCommentActivity activity;

    ShareHotCommentCloseListener(ShareHotCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startGenerate();
    }
}

package com.ss.android.essay.base.feed.ui;

import android.view.View;

/**
 * Set share operator listener for the share button.
 *
 */
class ShareHotCommentShareListener implements View.OnClickListener {
    final ShareHotCommentActivity activity;

    ShareHotCommentShareListener(ShareHotCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The share event is logged when the dialog opens, whatever the user then picks.
        activity.showShareDialog();

        // log the event.
        activity.logEvent("ac_share_godcomment", "share");
    }
}

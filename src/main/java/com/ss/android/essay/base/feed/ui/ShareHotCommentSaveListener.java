package com.ss.android.essay.base.feed.ui;

import android.view.View;

/**
 * Set save operator listener for the save button.
 *
 */
class ShareHotCommentSaveListener implements View.OnClickListener {
    final ShareHotCommentActivity activity;

    /**
     * Serves the save button. Logging follows once saveImage returns.
     */
    ShareHotCommentSaveListener(ShareHotCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveImage();

        // log the event
        activity.logEvent("ac_share_godcomment", "save");
    }

}

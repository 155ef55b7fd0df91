/*
 * Turns a delete request from the share helper into the activity's confirmation dialog; nothing is
 * removed until the user confirms in DeleteConfirmListener.
 */
package com.ss.android.essay.base.detail.ui;

import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.share.essay.EssayActionManager;

class ShareDeleteListener implements EssayActionManager.ActionListener
{
    final DetailActivity activity;

    ShareDeleteListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemAction(FeedItem item) {
        activity.showDeleteDialog(item);
    }
}

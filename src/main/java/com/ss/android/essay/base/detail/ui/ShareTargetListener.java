/*
 * Forwards a choice in the more-actions dialog, together with the item bound when this listener
 * was built, to the activity's share helper.
 */
package com.ss.android.essay.base.detail.ui;

import android.content.DialogInterface;

import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.share.base.ui.MoreActionDialog;

class ShareTargetListener implements MoreActionDialog.ActionListener
{
    final DetailActivity activity;
    final FeedItem item;

    ShareTargetListener(DetailActivity activity, FeedItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onActionSelected(DialogInterface dialogInterface, int index) {
        // With a null share helper the choice is simply ignored; the dialog interface argument is
        // not used.
        if (activity.shareHelper != null)
            activity.shareHelper.onActionSelected(item, index);
    }
};

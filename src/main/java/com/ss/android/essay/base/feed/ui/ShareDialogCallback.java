/*
 * Listener for the share menu that showShareDialog opens for one feed item. It forwards the chosen
 * action id, with that item, to the owner's shareHelper and ignores it while shareHelper is null.
 */
package com.ss.android.essay.base.feed.ui;

import android.content.DialogInterface;

import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.share.base.ui.MoreActionDialog;

class ShareDialogCallback implements MoreActionDialog.ActionListener {
    final FeedListFragment owner;
    final FeedItem item;
    ShareDialogCallback(FeedListFragment owner, FeedItem item) {
        this.owner = owner;
        this.item = item;
    }
    @Override
    public void onActionSelected(DialogInterface dialog, int id) {
        if(owner.shareHelper != null) {
            owner.shareHelper.onActionSelected(item, id);
        }
    }
}

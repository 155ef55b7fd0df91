/*
 * Handles the confirm button of the delete dialog. Offline it only shows a toast. Online it asks
 * the activity's data source to remove the item, and if that works it passes the item in a
 * one-element list to preloadEssays, refreshes the pager, confirms with a toast and closes the
 * detail screen.
 */
package com.ss.android.essay.base.detail.ui;

import android.content.DialogInterface;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.feed.data.FeedItem;

import java.util.ArrayList;

class DeleteConfirmListener implements DialogInterface.OnClickListener
{
    final FeedItem item;
    final DetailActivity activity;

    DeleteConfirmListener(DetailActivity activity, FeedItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int id) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ViewUtils.showToast(activity, R.string.ss_error_no_connections);
            return;
        }

        // The refresh, toast and finish happen only when removeItem reports success; otherwise
        // nothing visible changes.
        if (activity.dataSource.removeItem(item)) {
            ArrayList<FeedItem> keepList = new ArrayList<FeedItem>();
            keepList.add(item);
            activity.appSettings.preloadEssays(keepList);

            activity.adapter.notifyDataSetChanged();
            ViewUtils.showToast(activity, R.string.ugc_toast_delete_success);
            activity.finish();
        }
    }
}

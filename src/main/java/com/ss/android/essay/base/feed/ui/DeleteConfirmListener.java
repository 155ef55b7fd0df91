/*
 * Positive-button handler of the single-item delete dialog. With a network, it removes the essay
 * from the owner's items, passes it to appManager.preloadEssays, refreshes the list and shows a
 * success toast.
 */
package com.ss.android.essay.base.feed.ui;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.feed.data.FeedItem;

import java.util.ArrayList;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final ProfileEssayListFragment owner;
    final FeedItem essay;

    DeleteConfirmListener(ProfileEssayListFragment fragment, FeedItem essay) {
        this.owner = fragment;
        this.essay = essay;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Offline, nothing is removed and only an error toast appears.
        if (!NetworkUtils.isNetworkAvailable(owner.activity)) {
            ViewUtils.showToast(owner.activity, R.string.ss_error_no_connections);
        } else {
            // If the essay is already gone from items, remove returns false and nothing else
            // happens, so a repeated confirm neither resends nor toasts.
            if (owner.items.remove(essay)) {
                ArrayList<FeedItem> list = new ArrayList<>();
                list.add(essay);
                owner.appManager.preloadEssays(list);
                owner.notifyDataChanged();
                FragmentActivity activity = owner.getActivity();
                if (activity != null) {
                    ViewUtils.showToast(activity, R.string.ugc_toast_delete_success);
                }
            }
        }
    }
}

/*
 * Click handler for the edit toolbar's delete button: it reads the adapter's selected items and
 * opens a confirm dialog, with a singular or plural message by count.
 */
package com.ss.android.essay.base.feed.ui;

import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.feed.data.FeedItem;

import java.util.List;

class DeleteEditClickListener implements View.OnClickListener {

    final ProfileEssayListFragment owner;

    DeleteEditClickListener(ProfileEssayListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {
        // Only an adapter implementing FeedListCallback holds a selection; with any other adapter
        // the click does nothing, not even logging.
        if (owner.adapter instanceof BaseFeedFragment.FeedListCallback) {
            EventLogger.onEvent(owner.getActivity(), "enter_my_post", "delete_comfirm");
            BaseFeedFragment.FeedListCallback adapter = (BaseFeedFragment.FeedListCallback) owner.adapter;
            List<FeedItem> selectedItems = adapter.getItems();
            // An empty selection opens no dialog, although the event is already logged.
            if (selectedItems.isEmpty()) {
                return;
            }

            if (selectedItems.size() == 1) {
                owner.showConfirmDialog(owner.getString(R.string.batch_delete_one_publish_info));
            } else {
                owner.showConfirmDialog(owner.getString(R.string.batch_delete_more_publish_info));
            }
        }
    }
}

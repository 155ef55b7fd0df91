/*
 * Maps item-panel action codes to CommentActivity calls: 1 calls onDiggOrBury(true), 2 calls
 * onDiggOrBury(false) and 3 calls sendRepost. Any other code, the popup and the position are
 * ignored.
 */
package com.ss.android.sdk.activity;

import com.ss.android.common.panel.ItemPanel;

class CommentActionListener implements ItemPanel.OnItemClickListener {
    CommentActionListener(CommentActivity activity) {
        this.activity = activity;
    }

    final CommentActivity activity;

    @Override
    public void onItemClick(ItemPanel popup, int position, int action) {
        if (action == 1) {
            activity.onDiggOrBury(true);
        } else if (action == 2) {
            activity.onDiggOrBury(false);
        } else if (action == 3) {
            activity.sendRepost();
        }
    }
}

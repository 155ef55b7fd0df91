/*
 * Forwards list row clicks to CommentActivity.showCommentMenu with the clicked row view.
 */
package com.ss.android.sdk.activity;

import android.view.View;
import android.widget.AdapterView;

class CommentItemClickListener implements AdapterView.OnItemClickListener {
    CommentItemClickListener(CommentActivity activity) {
        this.activity = activity;
    }

    final CommentActivity activity;

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Adapter positions include header rows, so position 3 under 1 header becomes comment
        // index 2. A header click gives a negative index.
        final int realPos = arg2 - activity.listView.getHeaderViewsCount();
        activity.showCommentMenu(arg1, realPos);
    }
}

/*
 * DetailAdapter.getEssayView posts this task when it reuses a page. It returns that page's list to
 * the top unless the adapter is paused.
 */
package com.ss.android.essay.base.detail.ui;

import com.ss.android.essay.base.detail.comment.CommentListController;

class ScrollToTopTask implements Runnable {
    final DetailAdapter adapter;
    final CommentListController holder;

    ScrollToTopTask(DetailAdapter paramDetailAdapter, CommentListController holder) {
        adapter = paramDetailAdapter;
        this.holder = holder;
    }

    @Override
    public void run() {
        // paused is set only by onDestroy, so a task still queued after destruction leaves the
        // list alone.
        if (!adapter.paused) {
            this.holder.listView.setSelection(0);
            holder.listView.scrollTo(0, 0);
        }
    }
}

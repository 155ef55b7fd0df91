/*
 * Deletes one disliked essay from the channel cache, keyed by the fragment's mixType and the
 * essay's remoteId; DislikeGuideFeedFragment runs it on a background ApiThread.
 */
package com.ss.android.essay.base.feed.ui;

import com.ss.android.essay.base.database.ChannelCache;
import com.ss.android.essay.base.feed.data.FeedItem;

class RemoveDislikedItemRunnable implements Runnable {
    final DislikeGuideFeedFragment fragment;
    final FeedItem ref;

    RemoveDislikedItemRunnable(DislikeGuideFeedFragment dislikeguidefeedfragment, FeedItem feeditem) {
        this.fragment = dislikeguidefeedfragment;
        this.ref = feeditem;
    }

    @Override
    public void run() {
        // ref.essay is non-null here because the caller checks it before starting the thread.
        ChannelCache.getInstance(fragment.activity).deleteListItem(fragment.mixType, ref.essay.remoteId);
    }
}

/*
 * Adapter from EssayActionManager's item callback to the feed fragment: each action goes to
 * onItemAttached, which ProfileEssayListFragment answers with a delete confirmation.
 */
package com.ss.android.essay.base.feed.ui;

import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.share.essay.EssayActionManager;

class EssayActionForwarder implements EssayActionManager.ActionListener {
    final BaseFeedFragment feedFragment;
    EssayActionForwarder(BaseFeedFragment fragment) {
        this.feedFragment = fragment;
    }

    @Override
    public void onItemAction(FeedItem item) {
        feedFragment.onItemAttached(item);
    }
}

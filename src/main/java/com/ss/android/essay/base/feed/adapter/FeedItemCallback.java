/*
 * Callbacks through which a feed row reports a user action or cancel on an item's comment, and
 * changes an item's selection.
 */
package com.ss.android.essay.base.feed.adapter;

import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.sdk.model.Comment;

public interface FeedItemCallback {
    public void onItemUserAction(FeedItem item, Comment comment);
    public void onItemUserCancel(FeedItem item, Comment comment);
    public void setItemSelected(FeedItem item, boolean selected);
}

/*
 * Handles taps on the channel bar's wrapper. When the holder has a feed callback, it logs a detail
 * event for the page and marks the item selected with false as the second argument. With no
 * callback the tap does nothing.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.feed.data.FeedItem;

class ChannelNameClickListener implements View.OnClickListener {
    final ChannelBarHolder holder;
    final FeedItem feedItem;

    ChannelNameClickListener(ChannelBarHolder holder, FeedItem feedItem) {
        this.holder = holder;
        this.feedItem = feedItem;
    }

    @Override
    public void onClick(View v) {
        if (holder.feedListener != null) {
            EventLogger.onEvent(holder.context, holder.pageName, "detail");
            holder.feedListener.setItemSelected(feedItem, false);
        }
    }

}

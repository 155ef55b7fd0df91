/*
 * Routes a click on the single image to the holder's onItemClick with the feed item captured at
 * bind time, so each bind gets its own listener.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.view.View;

import com.ss.android.essay.base.feed.data.FeedItem;

class SingleImageClickListener implements View.OnClickListener {

  final FeedItem feedItem;
  final SingleImageHolder holder;

  SingleImageClickListener(SingleImageHolder holder, FeedItem feedItem) {
    this.holder = holder;
    this.feedItem = feedItem;
  }

  @Override
  public void onClick(View v) {
    holder.onItemClick(feedItem);
  }
}

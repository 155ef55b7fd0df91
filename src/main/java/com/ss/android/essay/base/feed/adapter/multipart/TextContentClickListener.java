/*
 * Opens the detail of the feed item captured at bind time when its text area is clicked: it logs a
 * detail event under the holder's tag, then marks the item selected through the adapter callback,
 * and skips both when the holder has no callback.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.feed.data.FeedItem;

class TextContentClickListener implements View.OnClickListener {

  final FeedItem feedItem;
  final TextContentHolder holder;

  TextContentClickListener(TextContentHolder holder, FeedItem feedItem) {
    this.holder = holder;
    this.feedItem = feedItem;
  }

  @Override
  public void onClick(View v) {
    if (null != this.holder.adapter) {
      EventLogger.onEvent(this.holder.context, this.holder.eventTag, "detail");
      this.holder.adapter.setItemSelected(this.feedItem, false);
    }
  }

}

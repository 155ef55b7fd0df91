/*
 * Handles a tap on the activity title link in a feed item's text: it opens the activity detail
 * screen for the essay's activity and logs the entry, using the owning text holder's context.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.content.Intent;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.activity.LinkSpan;
import com.ss.android.essay.base.activity.ui.ActivityDetailActivity;
import com.ss.android.essay.base.feed.data.Essay;

class ActivityLinkListener implements LinkSpan.LinkListener {

  final Essay essay;
  final TextContentHolder holder;

  ActivityLinkListener(TextContentHolder holder, Essay essay) {
    this.holder = holder;
    this.essay = essay;
  }

  /**
   * Returns the holder's clickable flag unchanged.
   */
  @Override
  public boolean isBlocked() {
    return this.holder.clickable;
  }

  /**
   * Always reports the click as handled once the screen is started and the event is logged.
   */
  @Override
  public boolean onLinkClicked() {
    Intent intent = new Intent(this.holder.context, ActivityDetailActivity.class);
    intent.putExtra("activity_id", this.essay.activity.remoteId);
    this.holder.context.startActivity(intent);
    EventLogger.onEvent(this.holder.context, "enter_Activities", "feed_list", this.essay.activity.remoteId, 0L);
    return true;
  }
}

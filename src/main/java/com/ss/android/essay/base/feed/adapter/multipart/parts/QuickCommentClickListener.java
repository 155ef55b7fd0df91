/*
 * Handles taps on a feed item's quick-comment box by posting an EssayInfoAction for the item and
 * logging a "neihan_hot"/"nhhot_comment" event keyed by the essay's remote id.
 */
package com.ss.android.essay.base.feed.adapter.multipart.parts;

import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.popup.EssayInfoAction;

/**
 * Click listener of the quick comment input
 */
class QuickCommentClickListener implements View.OnClickListener {

  /**
   * Used only to get a context, through its input view, for event logging.
   */
  final QuickCommentPart.QuickCommentHolder holder;
  final FeedItem essayRef;

  QuickCommentClickListener(QuickCommentPart.QuickCommentHolder holder, FeedItem essayRef) {
    this.holder = holder;
    this.essayRef = essayRef;
  }

  @Override
  public void onClick(View v) {
    // Post the essay action event
    de.greenrobot.event.EventBus.getDefault().post(new EssayInfoAction(essayRef));

    // Send track event
    EventLogger.onEvent(holder.quickCommentInput.getContext(),
        "neihan_hot", "nhhot_comment", essayRef.essay.remoteId, 0L);
  }
}

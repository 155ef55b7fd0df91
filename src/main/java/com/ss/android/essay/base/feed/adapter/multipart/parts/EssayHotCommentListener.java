/*
 * Routes clicks in a hot-comment list back to the feed callback held by the HotCommentsHolder,
 * together with the feed item the comments belong to.
 */
package com.ss.android.essay.base.feed.adapter.multipart.parts;

import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.feed.ui.HotCommentLayout;
import com.ss.android.sdk.model.Comment;

class EssayHotCommentListener implements HotCommentLayout.HotCommentListener {

  final HotCommentsPart.HotCommentsHolder holder;
  final FeedItem essayRef;

  EssayHotCommentListener(HotCommentsPart.HotCommentsHolder holder, FeedItem essayRef) {
    this.holder = holder;
    this.essayRef = essayRef;
  }

  @Override
  public void onCommentClick(Comment comment) {
    // The callback is read from the holder on each click; when it is null, the click does nothing.
    if(holder.adapter != null) {
      holder.adapter.onItemUserAction(essayRef, comment);
    }
  }

  @Override
  public void onCommentDigg(Comment comment) {
    if(holder.adapter != null) {
      holder.adapter.onItemUserCancel(essayRef, comment);
    }
  }
}

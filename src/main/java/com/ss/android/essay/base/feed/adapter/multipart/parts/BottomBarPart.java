/*
 * Supplies the share/action bar at the bottom of a feed item, reporting view type 5. The share
 * manager, callback and tag are fixed when the part is built and passed into each holder that
 * createView makes. isViewFor then binds the feed item and the showShare flag.
 */
package com.ss.android.essay.base.feed.adapter.multipart.parts;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.feed.adapter.FeedItemCallback;
import com.ss.android.essay.base.feed.adapter.multipart.EssayViewHolder;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.share.essay.EssayActionManager;

final class BottomBarPart extends BaseEssayPart {

  private final EssayActionManager shareHelper;
  private final FeedItemCallback adapter;
  private final String tag;
  /**
   * Applied on each bind rather than at creation, so every part decides share visibility for
   * itself.
   */
  private final boolean showShare;

  BottomBarPart(FeedItem essayRef, EssayActionManager shareHelper,
                FeedItemCallback adapter, String tag, boolean showShare) {
    super(essayRef);
    this.shareHelper = shareHelper;
    this.adapter = adapter;
    this.tag = tag;
    this.showShare = showShare;
  }

  @Override
  public int getViewType() {
    return 5;
  }

  @Override
  public Pair<View, ? extends Object> createView(Context context,
                                                 LayoutInflater layoutInflater,
                                                 ViewGroup parent) {
    // Unlike the other parts, this one has no null check on context or layoutInflater before
    // inflating.
    View v = layoutInflater.inflate(R.layout.item_part_essay_bottom_bar, parent, false);
    return Pair.create(v, (Object) new BottomBarHolder(context, v, shareHelper, adapter, tag));
  }

  @Override
  public boolean isViewFor(Object tag) {
    // Any BottomBarHolder is accepted, whatever the item type.
    if(tag instanceof BottomBarHolder) {
      BottomBarHolder holder = (BottomBarHolder) tag;
      holder.bind(essayRef, showShare);
      return true;
    }
    return false;
  }

  @Override
  public Class<? extends Object> getTagClass() {
    return BottomBarHolder.class;
  }

  /**
   * Uses the inherited EssayViewHolder behaviour and changes only how tracking events are logged.
   */
  private static class BottomBarHolder extends EssayViewHolder {
    public BottomBarHolder(Context context,
                           View view,
                           EssayActionManager shareHelper,
                           FeedItemCallback adapter,
                           String tag) {
      super(context, view, shareHelper, adapter, tag);
    }

    @Override
    protected void onTrack(Context context, String tag) {
      // Logs two events per tracking call: one under the part's tag with the label "share_button",
      // and one under "xiangping" with "list_more".
      EventLogger.onEvent(context, tag, "share_button");
      EventLogger.onEvent(context, "xiangping", "list_more");
    }
  }
}

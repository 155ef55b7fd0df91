/*
 * Supplies the feed-list piece that shows an ad entry, reporting view type 6. createView inflates
 * the ad layout and pairs it with an AdViewHolder that knows this item's position. isViewFor binds
 * the ad to a matching holder and reports whether it matched.
 */
package com.ss.android.essay.base.feed.adapter.multipart.parts;

import android.content.Context;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.feed.adapter.AdViewHolder;
import com.ss.android.essay.base.feed.data.AdEssay;
import com.ss.android.essay.base.feed.data.FeedItem;

final class AdPart extends BaseEssayPart {

  /**
   * Position of the item in the list, handed to each AdViewHolder built by createView.
   */
  private final int index;
  private final EssayListAdapter adapter;

  AdPart(FeedItem essayRef, int i, EssayListAdapter adapter) {
    super(essayRef);
    this.index = i;
    if(adapter == null) {
      throw new IllegalArgumentException("adapter is null!");
    }
    this.adapter = adapter;
  }

  @Override
  public int getViewType() {
    return 6;
  }

  @Override
  public Pair<View, ? extends Object> createView(Context context,
                                                 LayoutInflater layoutInflater,
                                                 ViewGroup viewGroup) {
    if(context == null || layoutInflater == null) {
      return null;
    }
    View v = layoutInflater.inflate(R.layout.list_ad_item, viewGroup, false);
    return Pair.create(v, (Object) new AdViewHolder(context, v, index));
  }

  @Override
  public boolean isViewFor(Object tag) {
    // Binding needs both conditions: the item's essay is an AdEssay and the tag is an
    // AdViewHolder. The text size is read from the adapter on every call, so a size change shows
    // on the next bind, and it is set before bindAd runs.
    if(essay instanceof AdEssay && tag instanceof AdViewHolder) {
      AdViewHolder holder = (AdViewHolder) tag;
      holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, adapter.getTextSizeModeValue());
      holder.bindAd((AdEssay) essay);
      return true;
    }
    return false;
  }

  @Override
  public Class<? extends Object> getTagClass() {
    return AdViewHolder.class;
  }
}

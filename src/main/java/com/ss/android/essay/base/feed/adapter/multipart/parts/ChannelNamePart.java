/*
 * Supplies the channel-name bar of a feed item, reporting view type 10. The channel name, channel
 * id, callback and tag are fixed when the part is built and handed to the ChannelBarHolder when
 * the view is created. isViewFor binds only the feed item.
 */
package com.ss.android.essay.base.feed.adapter.multipart.parts;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.feed.adapter.FeedItemCallback;
import com.ss.android.essay.base.feed.adapter.multipart.ChannelBarHolder;
import com.ss.android.essay.base.feed.data.FeedItem;

final class ChannelNamePart extends BaseEssayPart {

  private final FeedItemCallback adapter;
  private final String channelName;
  private final String channelId;
  private final String tag;

  ChannelNamePart(FeedItem essayRef, FeedItemCallback adapter, String channelName, String channelId, String tag) {
    super(essayRef);
    this.adapter = adapter;
    this.channelName = channelName;
    this.channelId = channelId;
    this.tag = tag;
  }

  @Override
  public int getViewType() {
    return 10;
  }

  @Override
  public Pair<View, ? extends Object> createView(Context context,
                                                 LayoutInflater layoutInflater,
                                                 ViewGroup parent) {
    if(context == null || layoutInflater == null) {
      return null;
    }

    View v = layoutInflater.inflate(R.layout.item_part_essay_channel_name, parent, false);
    // The holder keeps the channel values from the part that created it. Later binds through
    // isViewFor pass only the feed item.
    return Pair.create(v, (Object) new ChannelBarHolder(context, v,
        adapter, channelName, channelId, tag));
  }

  @Override
  public boolean isViewFor(Object tag) {
    if(tag instanceof ChannelBarHolder) {
      ChannelBarHolder holder = (ChannelBarHolder) tag;
      holder.bind(essayRef);
      return true;
    }
    return false;
  }

  @Override
  public Class<? extends Object> getTagClass() {
    return ChannelBarHolder.class;
  }
}

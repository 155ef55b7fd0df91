/*
 * Supplies the video body of a feed item, reporting view type 3. The tag, size, color filter, wake
 * lock and image loader are fixed when the part is built and passed to each VideoContentViewHolder
 * that createView makes. isViewFor then binds the feed item with this part's autoPlay flag.
 */
package com.ss.android.essay.base.feed.adapter.multipart.parts;

import android.content.Context;
import android.graphics.ColorFilter;
import android.os.PowerManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.download.NotifyingImageLoader;
import com.ss.android.essay.base.feed.adapter.multipart.VideoContentViewHolder;
import com.ss.android.essay.base.feed.data.FeedItem;

final class VideoContentPart extends BaseEssayPart {

  private final String tag;
  private final int size;
  private final ColorFilter colorFilter;
  /**
   * Unlike the other settings, this one goes to the holder on each bind rather than at creation,
   * so every part decides autoplay for its own item.
   */
  private final boolean autoPlay;
  private final PowerManager.WakeLock wakeLock;
  private final NotifyingImageLoader videoHelper;

  VideoContentPart(FeedItem essayRef,
                   String tag,
                   int size,
                   ColorFilter colorFilter,
                   boolean autoPlay,
                   PowerManager.WakeLock wakeLock,
                   NotifyingImageLoader videoHelper) {
    super(essayRef);
    this.tag = tag;
    this.size = size;
    this.colorFilter = colorFilter;
    this.autoPlay = autoPlay;
    this.wakeLock = wakeLock;
    this.videoHelper = videoHelper;
  }

  @Override
  public int getViewType() {
    return 3;
  }

  @Override
  public Pair<View, ? extends Object> createView(Context context,
                                                 LayoutInflater layoutInflater,
                                                 ViewGroup parent) {
    if(context == null || layoutInflater == null) {
      return null;
    }

    View v = layoutInflater.inflate(R.layout.item_part_essay_video_content, parent, false);
    // Every setting except autoPlay is fixed in the holder here, so a holder keeps the values of
    // the part that built it.
    return Pair.create(v, (Object) new VideoContentViewHolder(context, v, tag, size, colorFilter, wakeLock, videoHelper));
  }

  @Override
  public boolean isViewFor(Object tag) {
    if(tag instanceof VideoContentViewHolder) {
      VideoContentViewHolder holder = (VideoContentViewHolder) tag;
      // Any VideoContentViewHolder is accepted, and the feed item's type is not checked.
      holder.bind(essayRef, autoPlay);
      return true;
    }
    return false;
  }

  @Override
  public Class<? extends Object> getTagClass() {
    return VideoContentViewHolder.class;
  }
}

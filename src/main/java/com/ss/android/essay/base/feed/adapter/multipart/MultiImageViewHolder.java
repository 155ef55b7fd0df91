/*
 * Shows a feed item's grid of several images and wires its clicks. bind hides the root and the
 * grid, then reveals them only for multi-image essays, stores the item and installs two listeners:
 * a grid-wide click that goes through openDetail to the adapter callback, and a per-image click
 * that posts a gallery request. The stored feedItem is shared state read by those listeners and by
 * shouldShowCover, so it reflects the most recent multi-image bind.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.content.Context;
import android.graphics.ColorFilter;
import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.feed.adapter.FeedItemCallback;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.newmedia.data.ImageInfo;

import java.util.ArrayList;

public final class MultiImageViewHolder {

  private final MultiImageGrid multiImageGrid;
  private final Context context;
  private final View rootView;
  private final ColorFilter colorFilter;
  private final String eventTag;
  private final FeedItemCallback adapter;
  /**
   * Set only by a multi-image bind; left unchanged when a later bind hides the grid.
   */
  FeedItem feedItem;

  public MultiImageViewHolder(Context context, View rootView, ColorFilter colorFilter,
      String eventTag, FeedItemCallback adapter) {
    if (context == null) {
      throw new IllegalArgumentException("context is null!");
    }
    if (rootView == null) {
      throw new IllegalArgumentException("root view is null!");
    }
    this.rootView = rootView;
    this.context = context;
    this.multiImageGrid = (MultiImageGrid) rootView.findViewById(R.id.multi_image_grid);
    this.colorFilter = colorFilter;
    this.eventTag = eventTag;
    this.adapter = adapter;
  }

  /**
   * Does nothing without an item, an essay or a callback.
   */
  final void openDetail(FeedItem feedItem) {
	  if (null == feedItem || null == feedItem.essay || null == this.adapter) {
		  return;
	  }
      EventLogger.onEvent(this.context, this.eventTag, "detail");
      adapter.setItemSelected(feedItem, false);
  }

  public void bind(FeedItem feedItem) {
    rootView.setVisibility(View.GONE);
    multiImageGrid.setVisibility(View.GONE);
    if (null != feedItem && feedItem.essay != null && feedItem.essay.isMultiImage) {
      multiImageGrid.setVisibility(View.VISIBLE);
      rootView.setVisibility(View.VISIBLE);

      final Essay essay = feedItem.essay;
      this.feedItem = feedItem;
      final ArrayList<ImageInfo> thumbImages = essay.thumbImages;
      final ArrayList<ImageInfo> largeImages = essay.largeImages;

      multiImageGrid.setOnClickListener(new MultiImageClickListener(this));
      multiImageGrid.setMultiImageItemOnClickListener(new MultiImageItemClickListener(this, largeImages));
      multiImageGrid.setImages(thumbImages, largeImages, colorFilter);
    }
  }

  /**
   * Reads the stored item, so a multi-image bind must have run first; true only for shareable
   * essays whose view type is not 7.
   */
  protected boolean shouldShowCover() {
    return feedItem.viewType != 7 && feedItem.essay.canShare;
  }
}

/*
 * Turns a tap on a grid image into an image-gallery request posted on the default EventBus,
 * carrying the holder's current essay, the large image list captured at bind time, the tapped
 * index and the holder's cover flag.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import java.util.List;

import com.ss.android.essay.base.popup.ImageGalleryAction;

import de.greenrobot.event.EventBus;

class MultiImageItemClickListener implements MultiImageGrid.OnMultiImageItemClickListener {

  final MultiImageViewHolder holder;
  final List images;

  MultiImageItemClickListener(MultiImageViewHolder holder, List images) {
    this.holder = holder;
    this.images = images;
  }

  @Override
  public void onImageClick(int index) {
    EventBus.getDefault().post(
        new ImageGalleryAction(holder.feedItem.essay, images, index, holder.shouldShowCover()));
  }
}

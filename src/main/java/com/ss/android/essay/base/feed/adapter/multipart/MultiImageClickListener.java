/*
 * Opens the detail view for the feed item the multi-image holder last bound, on a click anywhere
 * on the grid.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.view.View;

class MultiImageClickListener implements View.OnClickListener {

  final MultiImageViewHolder holder;

  MultiImageClickListener(MultiImageViewHolder holder) {
    this.holder = holder;
  }

  @Override
  public void onClick(View v) {
    holder.openDetail(holder.feedItem);
  }
}

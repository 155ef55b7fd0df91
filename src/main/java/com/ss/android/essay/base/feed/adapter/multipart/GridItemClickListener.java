/*
 * Forwards a click on one cell of the multi-image grid to the grid's item listener, passing the
 * cell's fixed index; nothing happens when no listener is set.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.view.View;

class GridItemClickListener implements View.OnClickListener {

  final MultiImageGrid grid;
  final int index;

  GridItemClickListener(MultiImageGrid grid, int index) {
    this.grid = grid;
    this.index = index;
  }

  @Override
  public void onClick(View v) {
    if (null != grid.itemClickListener) {
      grid.itemClickListener.onImageClick(this.index);
    }
  }
}

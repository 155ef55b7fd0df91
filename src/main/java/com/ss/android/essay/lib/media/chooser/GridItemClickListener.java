/*
 * Forwards a click on a grid cell's selection indicator to the adapter's toggle, passing the
 * indicator view and the item it was bound to.
 */
package com.ss.android.essay.lib.media.chooser;

import android.view.View;

class GridItemClickListener implements View.OnClickListener {
  final MediaGridAdapter adapter;
  final View view;
  final ChooserItem item;

  GridItemClickListener(MediaGridAdapter adapter, View view, ChooserItem item) {
    this.adapter = adapter;
    this.view = view;
    this.item = item;
  }

  @Override public void onClick(View v) {
    adapter.toggleItem(view, item);
  }
}

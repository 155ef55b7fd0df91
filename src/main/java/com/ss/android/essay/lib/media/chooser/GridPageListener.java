/*
 * When the chooser switches type, replaces the grid adapter's items with that type's items from
 * the shared manager and redraws the grid.
 */
package com.ss.android.essay.lib.media.chooser;

class GridPageListener implements ChooserManager.TypeChangeListener {
  final MediaGridAdapter adapter;

  GridPageListener(MediaGridAdapter adapter) {
    this.adapter = adapter;
  }

  @Override public void onTypeChosen(int type) {
    adapter.items.clear();
    adapter.items.addAll(adapter.selection.getItems(type));
    adapter.notifyDataSetChanged();
  }
}

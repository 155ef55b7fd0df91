/*
 * On each selection refresh, copies the manager's selected items into the grid adapter's set; it
 * does not redraw the grid itself.
 */
package com.ss.android.essay.lib.media.chooser;

class GridSelectionListener implements ChooserManager.ChooserRefreshListener {
  final MediaGridAdapter adapter;

  GridSelectionListener(MediaGridAdapter adapter) {
    this.adapter = adapter;
  }

  @Override public void onRefresh() {
    adapter.selectedItems.clear();
    adapter.selectedItems.addAll(adapter.selection.getSelectedItems());
  }
}

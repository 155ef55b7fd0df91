/*
 * On each selection refresh, rewrites the preview's selected/limit counter, but only when the
 * fragment reports its view as valid.
 */
package com.ss.android.essay.lib.media.chooser;

class PreviewSelectionListener implements ChooserManager.ChooserRefreshListener {
  final MediaPreviewFragment fragment;

  PreviewSelectionListener(MediaPreviewFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onRefresh() {
    if (fragment.isViewValid()) {
      fragment.selectNum.setText(fragment.selectCountText());
    }
  }
}

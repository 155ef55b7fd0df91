/*
 * Keeps the preview's counter and checkmark in step with the pager by updating them for each newly
 * selected page; scroll progress and scroll state changes are ignored.
 */
package com.ss.android.essay.lib.media.chooser;

import android.support.v4.view.ViewPager;

class PreviewPageChangeListener implements ViewPager.OnPageChangeListener {
  final MediaPreviewFragment fragment;

  PreviewPageChangeListener(MediaPreviewFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override public void onPageSelected(int position) {
    fragment.updateSelectedStatus(fragment.adapter.getMedia(position));
  }

  @Override public void onPageScrollStateChanged(int state) {
  }
}

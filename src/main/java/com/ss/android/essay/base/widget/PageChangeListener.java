/*
 * Forwards page selection from the image pager to ImageViewerDialog.onPageChanged, which updates
 * the page counter and the current position.
 */
package com.ss.android.essay.base.widget;

import android.support.v4.view.ViewPager;

class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final ImageViewerDialog dialog;

    PageChangeListener(ImageViewerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPageSelected(int position) {
        dialog.onPageChanged(position);
    }
}

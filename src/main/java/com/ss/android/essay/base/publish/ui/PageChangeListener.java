/*
 * Forwards page changes in the preview to the fragment: when a page becomes selected, its path is
 * looked up and passed to updateSelection, while scroll callbacks do nothing.
 */
package com.ss.android.essay.base.publish.ui;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {


    final MediaPreviewFragment presenter;


    PageChangeListener(final MediaPreviewFragment presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int position) {
        // getPath yields null for a position past the list, and that null is passed on to
        // updateSelection unchanged.
        presenter.updateSelection(presenter.adapter.getPath(position));
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }


}

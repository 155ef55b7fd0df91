/*
 * Whenever the pager selects a page, redraws the dialog's dot indicator with that page
 * highlighted, keeping the dot count at the dialog's pageCount.
 */
package com.ss.android.essay.base.share.base.ui;

import android.support.v4.view.ViewPager;

/**
 * 翻页时更新指示器
 *
 */
class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	final MoreActionDialog dialog;

	PageChangeListener(MoreActionDialog dialog) {
			this.dialog = dialog;
	}

	@Override
	public void onPageSelected(int position) {
		this.dialog.pageIndicator.setDots(this.dialog.pageCount, position);
	}
}

/*
 * Adapts ViewPager page callbacks to a DetailPagerActivity. Scroll and selection events pass
 * straight through, and a page reset shows the activity's scroll hint with state 0.
 */
package com.ss.android.essay.base.detail.ui;

import com.ss.android.newmedia.app.BasePageChangeListener;

class PagerChangeListener extends BasePageChangeListener
{
    final DetailPagerActivity pagerActivity;

    PagerChangeListener(DetailPagerActivity pagerActivity) {
        this.pagerActivity = pagerActivity;
    }

    @Override
    public void onPageReset() {
        // The hint id comes from the activity each time, so DetailActivity can return 0 for by-id
        // entries.
        pagerActivity.showTip(0, pagerActivity.getScrollHintResId());
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        pagerActivity.onPageScrolled(i, v, i1);
    }

    @Override
    public void onPageSelected(int pos) {
        pagerActivity.onPageSelected(pos);
    }
};

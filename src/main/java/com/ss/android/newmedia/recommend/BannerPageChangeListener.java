/*
 * Keeps the fragment in step with the pager: each selection moves the dots, records the page for
 * clicks and asks the adapter to retry that page's image.
 */
package com.ss.android.newmedia.recommend;

import android.support.v4.view.ViewPager;

class BannerPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    BannerPageChangeListener(BaseRecommendFragment fragment) {
        this.fragment = fragment;
    }
    final BaseRecommendFragment fragment;
    public void onPageSelected(int position) {
        fragment.dotImageView.setDots(fragment.bannerCount, position);
        fragment.currentPage = position;
        fragment.bannerAdapter.loadImageAt(position);
    }

}

/*
 * Updates the fragment's dot indicator each time a page becomes selected, redrawing one dot per
 * picture with the selected page's dot marked.
 */
package com.ss.android.sdk.activity;

import android.support.v4.view.ViewPager;

class WhyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    WhyPageChangeListener(UserAgreementFragment fragment) {
        super();
        this.fragment = fragment;
    }

    final UserAgreementFragment fragment;

    @Override
    public void onPageSelected(int position) {
        fragment.dotIndicator.setDots(fragment.whyPictures.length, position);
    }
}

/*
 * Opens the banner on the pager page the fragment last recorded as current, so every pager page
 * can share this one listener.
 */
package com.ss.android.newmedia.recommend;

import android.view.View;

import com.ss.android.newmedia.data.Banner;

class BannerClickListener implements View.OnClickListener{
    BannerClickListener(BaseRecommendFragment fragment) {
        this.fragment = fragment;
    }
    final BaseRecommendFragment fragment;

    @Override
    public void onClick(View v) {
        Banner banner = fragment.banners.get(fragment.currentPage);
        fragment.openBanner(banner);
    }

}

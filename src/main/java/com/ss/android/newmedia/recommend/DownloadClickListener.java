/*
 * Turns a tap on the gallery placeholder into a download banner built from the fragment's default
 * name, package and single URL, and hands it to the subclass's openBanner.
 */
package com.ss.android.newmedia.recommend;

import android.view.View;

import com.ss.android.newmedia.data.Banner;

class DownloadClickListener implements View.OnClickListener {
    DownloadClickListener(BaseRecommendFragment fragment) {
        this.fragment = fragment;
    }
    final BaseRecommendFragment fragment;

    @Override
    public void onClick(View v) {
        Banner banner = new Banner();
        banner.action = Banner.ACTION_DOWNLOAD;
        banner.name = fragment.defaultBannerName;
        banner.packageName = fragment.defaultBannerPackage;
        banner.actionUrls = new String[1];
        banner.actionUrls[0] = fragment.defaultBannerUrl;
        fragment.openBanner(banner);
        
    }

}

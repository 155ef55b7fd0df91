/*
 * Handles taps on a discovery banner. It picks the banner at the fragment's currentPage, logs a
 * click, and routes on a marker in the banner URL to one of the adapter's open or download
 * handlers. The range check on currentPage keeps the list lookup from throwing when page and data
 * disagree.
 */
package com.ss.android.essay.base.discovery;

import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.newmedia.data.BannerItem;

class BannerClickListener implements View.OnClickListener {

    final DiscoveryFragment.BannerAdapter adapter;
    
    BannerClickListener(DiscoveryFragment.BannerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.banners == null ||
                adapter.getFragment().currentPage < 0 ||
                adapter.getFragment().currentPage >= adapter.banners.size()) {
            return;
        }
        BannerItem banner = adapter.banners.get(adapter.getFragment().currentPage);
        if (banner != null) {
            String uri = banner.url;
            EventLogger.onEvent(adapter.getFragment().getActivity(), "find_page", "click_banner");
            
            // Markers are matched anywhere in the URL and tried in this order, so a URL holding
            // both download: and http goes to the download path; a URL with no marker is only
            // logged.
            if (uri.indexOf("download:") != -1) {
                adapter.startDownload(banner);
            } else if (uri.indexOf("bar:") != -1) {
                adapter.openBarBanner(banner);
            } else if (uri.indexOf("detail:") != -1) {
                adapter.openDetailBanner(banner);
            } else if (uri.indexOf("http") != -1) {
                adapter.openBrowserBanner(banner);
            } else if (uri.indexOf("activity:") != -1) {
                adapter.openActivityBanner(banner);
            }
        }
    }
    
}

/*
 * Recommendation fragment that acts only on download banners: it opens the banner's app or fetches
 * it from the first action URL, and it ignores loaded banner lists.
 */
package com.ss.android.essay.base.settings.recommend;

import com.ss.android.common.util.PackageUtils;
import com.ss.android.newmedia.data.Banner;
import com.ss.android.newmedia.data.ApiBannerInfo;
import com.ss.android.newmedia.recommend.BaseRecommendFragment;

import java.util.List;

public class RecommendBannerHandler extends BaseRecommendFragment {

    @Override
    public void openBanner(Banner banner) {
        // Banners with a null or empty URL array are skipped, so index 0 below always exists.
        if (banner.actionUrls == null || banner.actionUrls.length == 0) {
            return;
        }
        if (banner.action.equalsIgnoreCase(Banner.ACTION_DOWNLOAD)) {
            String url = banner.actionUrls[0];
            PackageUtils.openOrDownloadApp(getActivity(), banner.packageName, url);
        }
    }

    @Override
    public void onListBannersLoaded(List<ApiBannerInfo> list) {}

}

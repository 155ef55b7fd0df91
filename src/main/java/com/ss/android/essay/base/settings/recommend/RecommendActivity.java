/*
 * Settings recommendation screen; the base activity hosts whatever fragment this returns, here
 * always a new RecommendBannerHandler.
 */
package com.ss.android.essay.base.settings.recommend;

import com.ss.android.newmedia.recommend.BaseRecommendActivity;
import com.ss.android.newmedia.recommend.BaseRecommendFragment;

public class RecommendActivity extends BaseRecommendActivity {

    @Override
    protected BaseRecommendFragment createFragment() {
        return new RecommendBannerHandler();
    }

}

/*
 * Click listener that forwards any click to the owning SettingFragment's showAppRecommend.
 */
package com.ss.android.essay.base.settings.ui;

import android.view.View;

/*package*/ class AppRecommendClickListener implements View.OnClickListener {
    final SettingFragment fragment;
    AppRecommendClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(View v) {
        fragment.showAppRecommend();
    }
}

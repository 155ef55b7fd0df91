package com.ss.android.essay.base.settings.ui;

import android.view.View;

import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;

/**
 * Puts every guide back into its unseen state so each can be shown again.
 */
class ResetGuideClickListener implements View.OnClickListener {
    final SettingFragment fragment;

    ResetGuideClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Guides with a show flag get it set to true and their shown flag cleared. The publish and
        // comment guides only have the shown flag cleared.
        this.fragment.appConfig.setFeedGuideShown(false);
        this.fragment.appConfig.setShowFeedGuide(true);
        this.fragment.appConfig.setShowDetailGuide(true);
        this.fragment.appConfig.setDetailGuideShown(false);
        this.fragment.appConfig.setPublishGuideShown(false);
        this.fragment.appConfig.setCommentGuideShown(false);
        this.fragment.appConfig.setShowRefreshGuide(true);
        this.fragment.appConfig.setRefreshGuideShown(false);
        // The toast comes only after all flags are written.
        ViewUtils.showToast(this.fragment.activity, R.string.reset_guide_app_toast);
    }
}

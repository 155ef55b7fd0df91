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
        // Each guide keeps one flag: the feed's dislike guide, the detail slide hint, the publish
        // secret guide, the comment hint and the feed refresh tip. The show and shown steps of a
        // guide both write its flag.
        this.fragment.appConfig.setFirstDislikeShow(true);
        this.fragment.appConfig.setFirstDislikeShow(true);
        this.fragment.appConfig.setSlideHintShowed(this.fragment.activity, false);
        this.fragment.appConfig.setSlideHintShowed(this.fragment.activity, false);
        this.fragment.appConfig.setUgcPublishEssayNew(true);
        this.fragment.appConfig.setCommentHintShowed(this.fragment.activity, false);
        this.fragment.appConfig.setRefreshTipShown(false);
        this.fragment.appConfig.setRefreshTipShown(false);
        // The toast comes only after all flags are written.
        ViewUtils.showToast(this.fragment.activity, R.string.reset_guide_app_toast);
    }
}

/*
 * Click listener on the moments tab's recommend entry; it opens RecommendFollowingActivity for
 * logged-in users.
 */
package com.ss.android.essay.base.feed.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.followfans.ui.RecommendFollowingActivity;

class RecommendClickListener implements View.OnClickListener {
    final DongtaiFragment host;
    RecommendClickListener(DongtaiFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        Context activity = host.getActivity();
        // A logged-out user gets a login-first toast and no activity is started.
        if (!host.sdkAppManager.isLogin()) {
            ViewUtils.showToast(activity, R.string.login_first);
            return;
        }
        Intent intent = new Intent(activity, RecommendFollowingActivity.class);
        activity.startActivity(intent);
    }
}

/*
 * Hides the notice as soon as it is tapped, before the delayed HideNoticeRunnable would.
 */
package com.ss.android.essay.base.activity.ui;

import android.view.View;

class NoticeClickListener implements View.OnClickListener {
    NoticeClickListener(ActivityListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        view.setVisibility(8);
        this.fragment.noticeView.setVisibility(8);
    }

    final ActivityListFragment fragment;
}

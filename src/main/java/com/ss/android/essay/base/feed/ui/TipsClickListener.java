/*
 * Click handler for the notice tip: it hides the clicked view, then opens the fragment's pending
 * noticeData once and clears it.
 */
package com.ss.android.essay.base.feed.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.newmedia.UrlUtils;

class TipsClickListener implements View.OnClickListener {

    final BaseFeedFragment feedFragment;

    TipsClickListener(BaseFeedFragment fragment) {
        this.feedFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The view is hidden even when there is no notice or the fragment is detached.
        v.setVisibility(View.GONE);

        FragmentActivity activity = feedFragment.getActivity();
        if (feedFragment.noticeData == null || activity == null) {
            return;
        }
        EventLogger.onEvent(activity, "notify", "tips_click");
        // The notice handles the click itself only when tryOpenUrl returns false.
        if (!UrlUtils.tryOpenUrl(activity, feedFragment.noticeData.openUrl, feedFragment.noticeData.webUrl)) {
            feedFragment.noticeData.handleClick(activity);
        }
        feedFragment.noticeData = null;
    }
}

/*
 * Scrolls the given scroll view back to its top whenever the clicked view, here the activity's
 * title bar, is tapped.
 */
package com.ss.android.newmedia.recommend;

import android.view.View;
import android.widget.ScrollView;

class ScrollToTopListener implements View.OnClickListener{
    ScrollToTopListener(BaseRecommendActivity activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }
    final BaseRecommendActivity activity;
    final ScrollView scrollView;

    @Override
    public void onClick(View v) {
        scrollView.scrollTo(0, 0);
    }

}

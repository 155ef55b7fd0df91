/*
 * Handles taps on list rows: the row's holder tag supplies the banner to open, and the badge is
 * hidden at once, though a later count update can show it again.
 */
package com.ss.android.newmedia.recommend;

import android.view.View;

import com.ss.android.newmedia.recommend.BaseRecommendFragment.ListItemHolder;

class ListItemClickListener implements View.OnClickListener {
    ListItemClickListener(BaseRecommendFragment fragment) {
        this.fragment = fragment;
    }
    final BaseRecommendFragment fragment;

    @Override
    public void onClick(View v) {
        Object o = v.getTag();
        if (o == null || !(o instanceof ListItemHolder)) {
            return;
        }
        ListItemHolder holder = (ListItemHolder)o;
        holder.number.setVisibility(View.GONE);

        if (holder.banner != null) {
            fragment.openBanner(holder.banner);
        }
    }
}

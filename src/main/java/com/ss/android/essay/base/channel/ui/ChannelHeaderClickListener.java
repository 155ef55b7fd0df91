/*
 * Forwards every tap on the subscribe button to the header view's subscribe toggle.
 */
package com.ss.android.essay.base.channel.ui;

import android.view.View;

class ChannelHeaderClickListener implements View.OnClickListener {
    final ChannelHeaderView headerView;

    ChannelHeaderClickListener(ChannelHeaderView headerView) {
        this.headerView = headerView;
    }

    @Override
    public void onClick(View view) {
        this.headerView.onSubscribeClicked();
    }
}

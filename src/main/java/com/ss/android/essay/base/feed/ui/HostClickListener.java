/*
 * Click listener on the host's refresh view; a tap calls the channel fragment's onTabShown.
 */
package com.ss.android.essay.base.feed.ui;

import android.view.View;

class HostClickListener implements View.OnClickListener {
    final ChannelFeedFragment host;

    HostClickListener(ChannelFeedFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.onTabShown();
    }
}

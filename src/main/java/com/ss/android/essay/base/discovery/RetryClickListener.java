package com.ss.android.essay.base.discovery;

import android.view.View;

/**
 * Makes the fragment's channel manager refresh; the fragment attaches it to the tip only when
 * showing the retry prompt.
 */
class RetryClickListener implements View.OnClickListener {

    final DiscoveryFragment fragment;
    
    RetryClickListener(DiscoveryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.channelManager.startRefresh();
    }

}

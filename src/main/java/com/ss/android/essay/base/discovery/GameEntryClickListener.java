package com.ss.android.essay.base.discovery;

import android.view.View;

/**
 * Passes taps on the game entry view to the fragment's openGameEntry, which handles login and
 * logging.
 */
class GameEntryClickListener implements View.OnClickListener {

    final DiscoveryFragment fragment;
    
    GameEntryClickListener(DiscoveryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openGameEntry();
    }

}

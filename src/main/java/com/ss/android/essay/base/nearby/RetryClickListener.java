package com.ss.android.essay.base.nearby;

import android.view.View;

/**
 * Retries loading the nearby list when the retry tip is tapped; loadNearby's own checks decide
 * whether a request starts.
 */
class RetryClickListener implements View.OnClickListener{
    final NearbyFragment fragment;

    RetryClickListener(NearbyFragment frag){
        this.fragment = frag;
    }
    @Override
    public void onClick(View view){
        fragment.loadNearby();
    }
}

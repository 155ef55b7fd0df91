/*
 * Load-more click listener; each click calls the owning LoadStateView's onRetry, the same as the
 * retry button.
 */
package com.ss.android.sdk.app;

import android.view.View;

class MoreClickListener implements View.OnClickListener {

    final LoadStateView owner;

    MoreClickListener(LoadStateView ctrl) {
        owner = ctrl;
    }

    @Override
    public void onClick(View v) {
        owner.onRetry();
    }
}

/*
 * Retry-button click listener; each click calls the owning LoadStateView's abstract onRetry.
 */
package com.ss.android.sdk.app;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    final LoadStateView owner;

    RetryClickListener(LoadStateView ctrl) {
        owner = ctrl;
    }

    @Override
    public void onClick(View v) {
        owner.onRetry();
    }
}

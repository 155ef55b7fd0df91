/*
 * Retry button handler that starts the update again by calling the activity's startUpdate method.
 */
package com.ss.android.sdk.activity;

import android.view.View;

class UpdateRetryListener implements View.OnClickListener {
    final UpdateActivity activity;

    UpdateRetryListener(UpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startUpdate();
    }

}

/*
 * Click handler that starts the update by calling startUpdate, the same action as
 * UpdateRetryListener.
 */
package com.ss.android.sdk.activity;

import android.view.View;

class UpdateLaterListener implements View.OnClickListener {
    final UpdateActivity activity;

    UpdateLaterListener(UpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startUpdate();
    }

}

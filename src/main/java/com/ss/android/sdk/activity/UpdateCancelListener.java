/*
 * Click handler that only finishes the update activity, without touching its download task or
 * update helper.
 */
package com.ss.android.sdk.activity;

import android.view.View;

class UpdateCancelListener implements View.OnClickListener {
    final UpdateActivity activity;

    UpdateCancelListener(UpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}

/*
 * Click handler that stops the update through the helper, releases the helper, and then finishes
 * the update activity.
 */
package com.ss.android.sdk.activity;

import android.view.View;

class UpdateDismissListener implements View.OnClickListener {
    final UpdateActivity activity;

    UpdateDismissListener(UpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.updateHelper.stopUpdate();
        activity.updateHelper.release();
        activity.finish();
    }

}

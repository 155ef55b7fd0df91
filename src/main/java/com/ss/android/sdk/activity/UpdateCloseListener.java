/*
 * Close handler that cancels the running download task if there is one, clears the field so
 * nothing reuses it, tells the update helper it closed, then finishes.
 */
package com.ss.android.sdk.activity;

import android.view.View;

class UpdateCloseListener implements View.OnClickListener {
    final UpdateActivity activity;

    UpdateCloseListener(UpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.downloadTask != null) {
            activity.downloadTask.cancel();
        }
        activity.downloadTask = null;
        activity.updateHelper.onClosed();
        activity.finish();
    }

}

/*
 * When the dialog is dismissed, finishes the given activity only if the fragment is set to finish
 * on close, has no visited history, and the activity is not already finishing.
 */
package com.ss.android.sdk.activity;

import android.app.Activity;
import android.content.DialogInterface;

class DialogDismissFinishListener implements DialogInterface.OnDismissListener {
    DialogDismissFinishListener(BrowserFragment fragment, Activity activity) {
        this.owner = fragment;
        this.activity = activity;
    }

    final BrowserFragment owner;
    final Activity activity;

    @Override
    public void onDismiss(DialogInterface arg0) {
        if (((BrowserFragment) owner).finishOnClose && !owner.hasVisitedHistory && !activity.isFinishing()) {
            activity.finish();
        }
    }
}

/*
 * A delayed Runnable that reads the activity's dialog reference when it runs and dismisses the
 * dialog only if it still shows.
 */
package com.ss.android.essay.base.detail.ui;

import android.app.Dialog;

/**
 * Closes the slide hint dialog if it is still shown when the delay has passed.
 */
class HideSlideHintTask implements Runnable {
    final SlideHintActivity activity;

    HideSlideHintTask(SlideHintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Dialog dialog = activity.dialogRef != null ? activity.dialogRef.get() : null;
        // Nothing is done when the reference is empty, the dialog was already closed or the
        // activity is finishing.
        if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }
}

/*
 * Runnable that dismisses CommentActivity's hint dialog through a weak reference. It does nothing
 * if the reference or dialog is gone, the dialog is already hidden, or the activity is finishing.
 */
package com.ss.android.sdk.activity;

import android.app.Dialog;

/**
 * Closes the comment hint dialog if it is still showing.
 */
class HideHintTask implements Runnable {
    final CommentActivity activity;

    HideHintTask(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Dialog dialog = activity.hintDialogRef != null ? activity.hintDialogRef.get() : null;
        if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }
}

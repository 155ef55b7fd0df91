/*
 * Dialog click handler that clears the activity's needConfirm flag and then calls onConfirm, so
 * the confirmation is not asked for again.
 */
package com.ss.android.newmedia.feedback;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {

    final SubmitFeedbackActivity activity;

    ConfirmDialogListener(SubmitFeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.needConfirm = false;
        this.activity.onConfirm();
    }
}

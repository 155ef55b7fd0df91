/*
 * Click handler for a dialog's cancel view. It dismisses the dialog, then calls onCancel on the
 * result callback; with a null callback only the dismissal happens.
 */
package com.ss.android.sdk.activity;

import android.app.Dialog;
import android.view.View;

class DialogCancelListener implements View.OnClickListener {

    final BaseSplashActivity activity;
    final Dialog dialog;
    final BaseSplashActivity.SplashResultCallback callback;

    DialogCancelListener(BaseSplashActivity activity, Dialog dialog, BaseSplashActivity.SplashResultCallback callback) {
        this.activity = activity;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed before the callback runs, so it is already gone when onCancel
        // acts on the activity.
        dialog.dismiss();
        if (callback != null) {
            callback.onCancel();
        }
    }
}

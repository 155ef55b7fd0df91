/*
 * Click handler for a dialog's confirm view. It dismisses the dialog, then calls onProceed on the
 * result callback; with a null callback only the dismissal happens.
 */
package com.ss.android.sdk.activity;

import android.app.Dialog;
import android.view.View;

class DialogConfirmListener implements View.OnClickListener {

    final BaseSplashActivity activity;
    final Dialog dialog;
    final BaseSplashActivity.SplashResultCallback callback;

    DialogConfirmListener(BaseSplashActivity activity, Dialog dialog, BaseSplashActivity.SplashResultCallback callback) {
        this.activity = activity;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        // Dismissing first means any dialog that onProceed opens does not appear under this one.
        dialog.dismiss();
        if (callback != null) {
            callback.onProceed();
        }
    }
}

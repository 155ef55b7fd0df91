/*
 * Button handler for a DialogInterface that forwards the click to the callback's onProceed. It
 * ignores which button was pressed, and unlike DialogConfirmListener it dismisses nothing itself.
 */
package com.ss.android.sdk.activity;

import android.content.DialogInterface;

class DialogPositiveListener implements DialogInterface.OnClickListener {

    final BaseSplashActivity activity;
    final BaseSplashActivity.SplashResultCallback callback;

    DialogPositiveListener(BaseSplashActivity activity, BaseSplashActivity.SplashResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onProceed();
        }
    }
}

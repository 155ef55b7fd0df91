/*
 * When the add-shortcut hint closes, by either button or otherwise, this continues the splash flow
 * by calling showAdOrNext.
 */
package com.ss.android.sdk.activity;

import android.content.DialogInterface;

class ShortcutDismissListener implements DialogInterface.OnDismissListener {
    final BaseSplashActivity activity;

    ShortcutDismissListener(BaseSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.showAdOrNext();
    }

}

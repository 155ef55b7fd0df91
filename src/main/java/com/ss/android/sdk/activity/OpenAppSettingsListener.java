/*
 * Positive-button handler of the add-shortcut hint: it opens the system settings page for the
 * package name reported by the given context, so the user can grant the shortcut permission.
 */
package com.ss.android.sdk.activity;

import android.content.Context;
import android.content.DialogInterface;

class OpenAppSettingsListener implements DialogInterface.OnClickListener {
    final BaseSplashActivity activity;
    final Context context;

    OpenAppSettingsListener(BaseSplashActivity activity, Context mContext) {
        this.activity = activity;
        this.context = mContext;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        com.ss.android.common.util.PackageUtils.openAppSettings(context, context.getPackageName());
    }

}

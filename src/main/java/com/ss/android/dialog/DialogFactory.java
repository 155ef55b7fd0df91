/*
 * Builds alert and progress dialogs on the platform's DeviceDefault alert themes. Dark or light is
 * chosen from NightModeManager when the dialog is created, unless the caller passes the mode.
 */
package com.ss.android.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.ss.android.base.NightModeManager;

/**
 * Makes the app's dialogs, dark while night mode is on and light otherwise.
 */
public class DialogFactory {

    public static AlertDialog.Builder createBuilder(Context context) {
        return new AlertDialog.Builder(context, dialogTheme(NightModeManager.isNightMode()));
    }

    public static ProgressDialog createProgressDialog(Context context) {
        return createProgressDialog(context, NightModeManager.isNightMode());
    }

    public static ProgressDialog createProgressDialog(Context context, boolean nightMode) {
        return new ProgressDialog(context, dialogTheme(nightMode));
    }

    private static int dialogTheme(boolean nightMode) {
        // The theme is fixed when the dialog is built, so switching night mode later does not
        // restyle a dialog that is already open.
        return nightMode ? android.R.style.Theme_DeviceDefault_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
    }
}

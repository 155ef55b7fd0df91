/*
 * Picks the context for inflating a dialog's custom view, preferring the builder's themed context
 * over the caller's.
 */
package com.ss.android.common.util;

import android.app.AlertDialog;
import android.content.Context;

public class ThemeUtils {

    /**
     * The context to inflate a dialog's custom view with, so that it takes the dialog's theme;
     * the given context when there is no builder.
     */
    public static Context getDialogContext(Context context, AlertDialog.Builder builder) {
        return builder != null ? builder.getContext() : context;
    }
}

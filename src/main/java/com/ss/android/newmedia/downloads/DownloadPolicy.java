/*
 * Interface of yes-or-no download rules plus a dialog factory; each app supplies its own
 * implementation of these answers.
 */
package com.ss.android.newmedia.downloads;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's rules for downloads: whether to ask first, with which dialog, and whether the network
 * may be used.
 */
public interface DownloadPolicy {
    AlertDialog.Builder createDialogBuilder(Context context);

    boolean isNetworkAllowed(Context context);

    // downloads run without a notification
    boolean isSilentMode();

    boolean shouldShowDialog();
}

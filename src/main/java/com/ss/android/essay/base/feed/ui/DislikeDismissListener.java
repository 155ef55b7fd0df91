/*
 * Dismiss listener for the dislike dialog. It logs a dislike cancel event whenever the dialog
 * closes without a submit, including by back key or outside touch.
 */
package com.ss.android.essay.base.feed.ui;

import android.content.DialogInterface;

import com.ss.android.common.event.EventLogger;

class DislikeDismissListener implements DialogInterface.OnDismissListener {
    final FeedPopupView dislikeDialog;

    DislikeDismissListener(FeedPopupView dialog) {
        dislikeDialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface iface) {
        if (!dislikeDialog.submitted) {
            EventLogger.onEvent(dislikeDialog.context, "dislike", "cancel");
        }
    }
}

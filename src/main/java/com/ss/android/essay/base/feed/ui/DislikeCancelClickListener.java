/*
 * Click listener for the dislike dialog's cancel button; cancelDislike clears the submitted flag
 * and dismisses the dialog.
 */
package com.ss.android.essay.base.feed.ui;

import android.view.View;

class DislikeCancelClickListener implements View.OnClickListener {
    final FeedPopupView dislikeDialog;
    DislikeCancelClickListener(FeedPopupView dialog) {
        dislikeDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dislikeDialog.cancelDislike();
    }
}

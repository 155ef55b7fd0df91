/*
 * Click listener for the dislike dialog's OK button; submit sends the selected reasons and
 * dismisses.
 */
package com.ss.android.essay.base.feed.ui;

import android.view.View;

class DislikeSubmitClickListener implements View.OnClickListener {
    final FeedPopupView dislikeDialog;
    DislikeSubmitClickListener(FeedPopupView dialog) {
        dislikeDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dislikeDialog.submit();
    }
}

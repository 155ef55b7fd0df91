package com.ss.android.essay.base.publish.ui;

import android.content.DialogInterface;

import com.ss.android.essay.lib.media.chooser.ChooserManager;

class ConfirmDiscardListener implements DialogInterface.OnClickListener {
    final UgcPublishEssayActivity activity;
    ConfirmDiscardListener(UgcPublishEssayActivity activity) {
        this.activity = activity;
    }
    /**
     * Confirming switches to video mode and drops every chosen image, both in the shared chooser
     * and locally, then redraws thumbs and opens the chooser for a video.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.isVideoMode = true;
        ChooserManager.getInstance().clearSelection();
        activity.selectedItems.clear();
        activity.refreshThumbs();
        activity.openChooser();
    }
}

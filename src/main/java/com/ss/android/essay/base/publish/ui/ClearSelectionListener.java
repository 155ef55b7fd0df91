package com.ss.android.essay.base.publish.ui;

import android.content.DialogInterface;

import com.ss.android.essay.lib.media.chooser.ChooserManager;

/**
 * Leaves video mode and clears both the local selection and the chooser's selection so the two
 * stay in step.
 */
class ClearSelectionListener implements DialogInterface.OnClickListener {

    final UgcPublishEssayActivity activity;

    ClearSelectionListener(final UgcPublishEssayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.activity.isVideoMode = false;
        this.activity.selectedItems.clear();
        ChooserManager.getInstance().clearSelection();
        // The thumbnails are refreshed only after both selections are empty; then the chooser
        // opens for pictures.
        activity.refreshThumbs();
        activity.openChooser();
    }

}

/*
 * Runs ImageViewerDialog.refreshImages each time the dialog is shown, moving the staged images
 * into the pager.
 */
package com.ss.android.essay.base.widget;

import android.content.DialogInterface;

class ShowListener implements DialogInterface.OnShowListener {
    final ImageViewerDialog dialog;

    ShowListener(ImageViewerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        this.dialog.refreshImages();
    }
}

/*
 * Click handler for the save button: it downloads the current page's image and logs a "download"
 * event.
 */
package com.ss.android.essay.base.widget;

import android.view.View;

class DownloadClickListener implements View.OnClickListener {
    final ImageViewerDialog dialog;

    DownloadClickListener(ImageViewerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.saveCurrentImage();
        dialog.onEvent("download");
    }
}

/*
 * Click handler that closes the image viewer dialog; each page view and image view of the pager
 * uses it.
 */
package com.ss.android.essay.base.widget;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final ImageViewerDialog dialog;

    DismissClickListener(ImageViewerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}

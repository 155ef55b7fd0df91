/*
 * Click handler that closes the image viewer dialog passed to it; the dialog attaches it to its
 * image pager.
 */
package com.ss.android.essay.base.widget;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final ImageViewerDialog dialog;

    CloseClickListener(ImageViewerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}

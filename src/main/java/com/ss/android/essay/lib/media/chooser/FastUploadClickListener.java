/*
 * Closes the upload-type dialog when its fast button is clicked, then reports choice 1 to the
 * dialog's listener if one is set.
 */
package com.ss.android.essay.lib.media.chooser;

import android.view.View;

class FastUploadClickListener implements View.OnClickListener {
    final UploadTypeDialog dialog;

    FastUploadClickListener(UploadTypeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (dialog.listener != null) {
            dialog.listener.onTypeChosen(1);
        }
    }
}

/*
 * Closes the upload-type dialog when its after-edit button is clicked, then reports choice 2 to
 * the dialog's listener if one is set.
 */
package com.ss.android.essay.lib.media.chooser;

import android.view.View;

class AfterEditClickListener implements View.OnClickListener {
    final UploadTypeDialog dialog;

    AfterEditClickListener(UploadTypeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (dialog.listener != null) {
            dialog.listener.onTypeChosen(2);
        }
    }
}

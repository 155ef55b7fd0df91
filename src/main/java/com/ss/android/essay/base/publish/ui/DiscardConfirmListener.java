/*
 * Dialog button that stops an upload in progress: it dismisses the progress dialog first and then
 * calls cancel on the activity's uploader.
 */
package com.ss.android.essay.base.publish.ui;

import android.content.DialogInterface;

class DiscardConfirmListener implements DialogInterface.OnClickListener {

    final UgcPublishEssayActivity activity;

    DiscardConfirmListener(final UgcPublishEssayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.activity.progressDialog.dismiss();
        this.activity.uploader.cancel();
    }

}

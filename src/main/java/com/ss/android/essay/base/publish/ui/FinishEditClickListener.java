/*
 * Close control of the image editor: it hands RESULT_CANCELED back to the caller and finishes.
 */
package com.ss.android.essay.base.publish.ui;

import android.app.Activity;
import android.view.View;

class FinishEditClickListener implements View.OnClickListener {

    final UgcEditImageActivity activity;

    FinishEditClickListener(final UgcEditImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // 回调并关闭
        if (activity.isFinishing()) {
            // A tap that arrives after finish() was already called is ignored, so setResult and
            // finish don't run twice.
            return;
        }
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

}

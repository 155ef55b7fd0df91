/*
 * Click handler that opens the video picker through pickVideo, without the FFmpeg check the grid
 * cells apply.
 */
package com.ss.android.essay.base.publish.ui;

import android.view.View;

class SubmitListener implements View.OnClickListener {

    final UgcPublishEssayActivity activity;

    SubmitListener(final UgcPublishEssayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        this.activity.pickVideo();
    }

}

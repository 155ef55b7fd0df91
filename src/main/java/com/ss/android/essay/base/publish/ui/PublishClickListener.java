/*
 * Click handler that opens the image picker through pickImage, without consulting video mode or
 * FFmpeg first.
 */
package com.ss.android.essay.base.publish.ui;

import android.view.View;

class PublishClickListener implements View.OnClickListener {

    final UgcPublishEssayActivity activity;

    PublishClickListener(final UgcPublishEssayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.pickImage();
    }

}

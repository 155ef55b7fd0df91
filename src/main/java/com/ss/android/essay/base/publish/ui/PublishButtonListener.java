/*
 * Click handler that calls submit on the publish activity directly, with no network check in front
 * of it.
 */
package com.ss.android.essay.base.publish.ui;

import android.view.View;

class PublishButtonListener implements View.OnClickListener {

    final UgcPublishEssayActivity activity;

    PublishButtonListener(final UgcPublishEssayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        this.activity.submit();
    }

}

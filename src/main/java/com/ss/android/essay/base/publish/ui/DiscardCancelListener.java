/*
 * Dialog button that drops the stored draft for the current channel, keyed by channelInfo.id, and
 * then closes the publish screen without saving anything.
 */
package com.ss.android.essay.base.publish.ui;

import android.content.DialogInterface;

class DiscardCancelListener implements DialogInterface.OnClickListener {

    final UgcPublishEssayActivity activity;

    DiscardCancelListener(final UgcPublishEssayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.publishManager.removeEntry(activity.channelInfo.id);
        activity.finish();
    }

}

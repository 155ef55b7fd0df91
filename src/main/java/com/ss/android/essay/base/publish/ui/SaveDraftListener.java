/*
 * Dialog button that saves the current post as a draft and then closes the publish screen.
 */
package com.ss.android.essay.base.publish.ui;

import android.content.DialogInterface;

class SaveDraftListener implements DialogInterface.OnClickListener {

    final UgcPublishEssayActivity activity;

    SaveDraftListener(final UgcPublishEssayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final String content = activity.inputEditText.getText().toString();
        // The typed text, selected items, video-mode flag and cover time are cached under the
        // channel id, and refreshEntry runs on that same id before finish.
        activity.publishManager.cacheEntry(activity.channelInfo.id, content, activity.selectedItems,
                activity.isVideoMode, activity.coverTime);
        activity.publishManager.refreshEntry(activity.channelInfo.id);
        activity.finish();
    }

}

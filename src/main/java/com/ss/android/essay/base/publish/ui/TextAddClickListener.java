/*
 * Opens the text editor for a new text sticker, passing empty text and true; for GIFs the tap
 * neither logs nor opens anything.
 */
package com.ss.android.essay.base.publish.ui;

import android.view.View;

import com.ss.android.common.event.EventLogger;

class TextAddClickListener implements View.OnClickListener {

    final UgcEditImageActivity activity;

    TextAddClickListener(final UgcEditImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        if (!activity.isGif) {
            EventLogger.onEvent(activity, "character", "pic_edit");
            activity.openTextEditor("", true);
        }
    }

}

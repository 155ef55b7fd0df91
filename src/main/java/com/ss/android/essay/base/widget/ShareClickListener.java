package com.ss.android.essay.base.widget;

import android.view.View;

import com.ss.android.common.event.EventLogger;

/**
 * Click handler for the share button. It opens the share menu for the dialog's current essay and
 * then logs a "picture_share" event; when the essay is null, only the event is logged.
 */
class ShareClickListener implements View.OnClickListener {
    final ImageViewerDialog dialog;

    ShareClickListener(ImageViewerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.showShareDialog(dialog.essay);
        EventLogger.onEvent(dialog.activity, "xiangping",  "picture_share");
    }
}

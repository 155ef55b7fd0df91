/*
 * Dialog button that logs a repeat_popup postagain event and only dismisses the dialog, leaving
 * the publish screen and its entered content as they are.
 */
package com.ss.android.essay.base.publish.ui;

import android.content.DialogInterface;

import com.ss.android.common.event.EventLogger;

class PostAgainListener implements DialogInterface.OnClickListener {

    final UgcPublishEssayActivity activity;

    PostAgainListener(final UgcPublishEssayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // 事件统计
        EventLogger.onEvent(activity, "repeat_popup", "postagain");
        dialog.dismiss();
    }

}

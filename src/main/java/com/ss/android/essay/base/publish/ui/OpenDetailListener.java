/*
 * Dialog button that logs a repeat_popup check event and opens DetailActivity for the post id
 * captured when the listener was built.
 */
package com.ss.android.essay.base.publish.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.detail.ui.DetailActivity;

class OpenDetailListener implements DialogInterface.OnClickListener {

    final UgcPublishEssayActivity activity;
    final long postId;

    OpenDetailListener(final UgcPublishEssayActivity activity, final long postId) {
        this.activity = activity;
        this.postId = postId;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // 事件统计
        EventLogger.onEvent(activity, "repeat_popup", "check");
        final Intent intent = new Intent(activity, DetailActivity.class);
        // The intent carries get_detail_by_id set to true and postId under detail_id; the publish
        // activity is not finished, so it stays underneath.
        intent.putExtra("get_detail_by_id", true);
        intent.putExtra("detail_id", this.postId);
        activity.startActivity(intent);

    }

}

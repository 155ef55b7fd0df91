/*
 * Click handler for one thumbnail's delete control: it removes the item at the position captured
 * when the listener was built, then logs a publish event.
 */
package com.ss.android.essay.base.publish.ui;

import android.view.View;

import com.ss.android.common.event.EventLogger;

class DeleteMediaClickListener implements View.OnClickListener {

    final UgcPublishEssayActivity.MaterialAdapter holder;
    final int position;

    DeleteMediaClickListener(final UgcPublishEssayActivity.MaterialAdapter holder, final int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(final View v) {
        // The event is picked after removeItem returns, so it reads isVideoMode as the removal
        // left it: delete_video in video mode, delete_pic otherwise.
        this.holder.activity.removeItem(position);
        // 事件统计
        if (this.holder.activity.isVideoMode) {
            EventLogger.onEvent(this.holder.activity, "publish", "delete_video");
        } else {
            EventLogger.onEvent(this.holder.activity, "publish", "delete_pic");
        }
    }

}

/*
 * Cover-overlay tap handler: it toggles the player controls when the holder's player is bound to
 * its essay, and otherwise starts playback through bindVideo, muted and without full screen.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.view.View;

final class VideoToggleClickListener implements View.OnClickListener {

    final VideoContentViewHolder holder;

    VideoToggleClickListener(VideoContentViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.isBound()) {
            holder.controller.toggleControls();
        } else {
            holder.bindVideo(holder.context, true, false);
        }
    }

}

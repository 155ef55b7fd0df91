/*
 * Full-screen button handler: when the holder's player is not bound to its essay, it calls
 * bindVideo muted and in full screen; otherwise it does nothing.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.view.View;

final class VideoPlayClickListener implements View.OnClickListener {

    final VideoContentViewHolder holder;

    VideoPlayClickListener(VideoContentViewHolder contentViewHolder) {
        this.holder = contentViewHolder;
    }

    @Override
    public void onClick(View v) {
        if (!holder.isBound()) {
            holder.bindVideo(holder.context, true, true);
        }
    }

}

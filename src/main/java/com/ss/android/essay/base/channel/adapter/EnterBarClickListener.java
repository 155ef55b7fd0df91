/*
 * Handles a tap on a channel row. It logs three events, and the first time the channel is entered
 * it hides the recommendation label and records that in the channel cache. Then it opens the
 * channel screen for the holder's current channel.
 */
package com.ss.android.essay.base.channel.adapter;

import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.channel.ui.ChannelActivity;
import com.ss.android.essay.base.database.ChannelCache;

class EnterBarClickListener implements View.OnClickListener {
    final ChannelViewHolder holder;

    EnterBarClickListener(ChannelViewHolder channelViewHolder) {
        this.holder = channelViewHolder;
    }

    public void onClick(View view) {
        EventLogger.onEvent(this.holder.context, "find_page", "enter_bar");
        EventLogger.onEvent(this.holder.context, "find_page_enter_bar", this.holder.info.tag);
        EventLogger.onEvent(this.holder.context, "enter_bar", "find_bar", (long) this.holder.info.id, 0);
        // The flag is set on the ChannelInfo object itself, so later binds of the same object keep
        // the label hidden.
        if (!this.holder.info.labelDismissed) {
            this.holder.recommendLabel.setVisibility(8);
            this.holder.info.labelDismissed = true;
            ChannelCache.getInstance(view.getContext()).setChannelHasEnter(this.holder.info.id, true);
        }
        ChannelActivity.start(this.holder.context, this.holder.info.id, "bar_find");
    }
}

/*
 * Handles the subscribe or cancel button of a channel row. It logs events matching the current
 * state, asks DiscoveryListManager to toggle the subscription, and swaps the button for a progress
 * bar.
 */
package com.ss.android.essay.base.channel.adapter;

import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.channel.DiscoveryListManager;

class SubscribeClickListener implements View.OnClickListener {
    final ChannelViewHolder holder;

    SubscribeClickListener(ChannelViewHolder channelViewHolder) {
        this.holder = channelViewHolder;
    }

    public void onClick(View view) {
        if (this.holder.info.subscribed) {
            EventLogger.onEvent(this.holder.context, "find_page", "subscribe_off");
            EventLogger.onEvent(this.holder.context, "find_page", String.valueOf(this.holder.info.id));
        } else {
            EventLogger.onEvent(this.holder.context, "find_page", "subscribe_on");
            EventLogger.onEvent(this.holder.context, "subscribe", "find", (long) this.holder.info.id, 0);
        }
        // subscribed ^ true is the negation, so the request asks for the opposite of the current
        // state. The button shown here becomes visible again only when the row is rebound.
        DiscoveryListManager.getInstance(this.holder.context).sendSubscribeApi(this.holder.info, this.holder.info.subscribed ^ true);
        this.holder.progressBar.setVisibility(0);
        this.holder.actionButton.setVisibility(4);
    }
}

/*
 * Click handler for the channel name text. It logs two events, passes the item's essay to the
 * holder's controller with action code 20 and the holder's channel tag, then opens the channel
 * screen for the essay's category with the source "bar_feed".
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.channel.ui.ChannelActivity;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedItem;

class ChannelBarClickListener implements View.OnClickListener
{
	final ChannelBarHolder holder;
	final Essay essay;
	final FeedItem feedItem;
	ChannelBarClickListener(ChannelBarHolder holder, Essay essay, FeedItem feedItem)
	{
		this.holder = holder;
		this.essay = essay;
		this.feedItem = feedItem;
	}

    @Override
    public void onClick(View v) {
        EventLogger.onEvent(holder.context, holder.pageName, "enter_bar");
        EventLogger.onEvent(holder.context, "enter_bar", holder.eventLabel,
                essay.categoryId, essay.remoteId);
        holder.channelController.performActionForText(
                20, feedItem.essay, holder.channelTag);
        // categoryId is a long narrowed to int here, so the activity receives only its low 32
        // bits.
        ChannelActivity.start(holder.context, (int) essay
                .categoryId, "bar_feed");
    }

}

/*
 * Click handler set on the whole footer root view; it asks the holder to open the item's detail
 * with scrollToBottom false.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.view.View;

import com.ss.android.essay.base.feed.data.FeedItem;

class DetailClickListener implements View.OnClickListener
{
	final EssayViewHolder holder;
	final FeedItem item;

	DetailClickListener(EssayViewHolder holder, FeedItem item)
	{
		this.holder = holder;
		this.item = item;
	}

    @Override
    public void onClick(View v) {
        holder.openDetail(item, false);
    }
}

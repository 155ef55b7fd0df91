/*
 * Click handler set on the header's dislike button; each click passes the item captured at bind
 * time to the holder's dislike, which posts the popup events.
 */
package com.ss.android.essay.base.feed.adapter.multipart.parts;

import android.view.View;

import com.ss.android.essay.base.feed.data.FeedItem;

class DislikeClickListener implements View.OnClickListener {

    final HeaderInfoPart.HeaderInfoViewHolder holder;
    final FeedItem item;

    DislikeClickListener(HeaderInfoPart.HeaderInfoViewHolder holder, FeedItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        holder.dislike(item);
    }

}

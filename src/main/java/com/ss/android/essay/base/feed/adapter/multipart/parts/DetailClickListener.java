/*
 * Click handler set on a header row's top bar; each click passes the item captured at bind time to
 * the holder's openDetail, which logs an event and notifies the callback.
 */
package com.ss.android.essay.base.feed.adapter.multipart.parts;

import android.view.View;

import com.ss.android.essay.base.feed.data.FeedItem;

class DetailClickListener implements View.OnClickListener {

    final HeaderInfoPart.HeaderInfoViewHolder holder;
    final FeedItem item;

    DetailClickListener(HeaderInfoPart.HeaderInfoViewHolder holder, FeedItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        holder.openDetail(item);
    }

}

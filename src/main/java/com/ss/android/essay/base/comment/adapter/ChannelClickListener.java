/*
 * Opens the channel screen for the essay of a tapped comment row, reading the holder's item at
 * click time so a recycled row targets whatever it was last bound to.
 */
package com.ss.android.essay.base.comment.adapter;

import android.content.Intent;
import android.view.View;

import com.ss.android.essay.base.channel.ui.ChannelActivity;

class ChannelClickListener implements View.OnClickListener {

    final CommentItemHolder holder;

    ChannelClickListener(CommentItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(holder.context, ChannelActivity.class);
        intent.putExtra("category_id", holder.item.essay.categoryId);
        holder.context.startActivity(intent);
    }
}

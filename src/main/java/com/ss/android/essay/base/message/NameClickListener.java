/*
 * Handles clicks on a row's sender name area. Like the avatar handler, it passes the current
 * item's user id, name and avatar URL to the callback's onReplyClick.
 */
package com.ss.android.essay.base.message;

import android.view.View;

import com.ss.android.essay.base.message.MessageAdapter.ViewHolder;

class NameClickListener implements View.OnClickListener {

    final ViewHolder holder;

    NameClickListener(ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.callback.onReplyClick(holder.item.userId,
                                     holder.item.userName,
                                     holder.item.avatarUrl);
    }

}

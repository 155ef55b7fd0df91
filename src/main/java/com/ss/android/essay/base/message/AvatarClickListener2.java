/*
 * Forwards a tap on a row's avatar to the holder's callback, passing the bound item's user id,
 * name and avatar URL as read at click time.
 */
package com.ss.android.essay.base.message;

import android.view.View;

class AvatarClickListener2 implements View.OnClickListener {
    final MessageAdapter2.ViewHolder holder;

    AvatarClickListener2(MessageAdapter2.ViewHolder paramViewHolder) {
        this.holder = paramViewHolder;
    }

    @Override
    public void onClick(View paramView) {
        this.holder.callback.onUserClick(this.holder.item.userId, this.holder.item.userName, this.holder.item.avatarUrl);
    }
}

package com.ss.android.essay.base.message;

import android.view.View;

class NameClickListener2 implements View.OnClickListener {
    final MessageAdapter2.ViewHolder holder;

    NameClickListener2(MessageAdapter2.ViewHolder paramViewHolder) {
        this.holder = paramViewHolder;
    }

    @Override
    public void onClick(View paramView) {
        // Same as the avatar click: passes the item's userId, userName and avatarUrl to
        // onUserClick.
        this.holder.callback.onUserClick(this.holder.item.userId, this.holder.item.userName, this.holder.item.avatarUrl);
    }
}

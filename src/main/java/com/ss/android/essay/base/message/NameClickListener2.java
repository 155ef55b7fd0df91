package com.ss.android.essay.base.message;

import android.view.View;

class NameClickListener2 implements View.OnClickListener {
    final MessageAdapter2.ViewHolder holder;

    NameClickListener2(MessageAdapter2.ViewHolder paramViewHolder) {
        this.holder = paramViewHolder;
    }

    @Override
    public void onClick(View paramView) {
        // Same as the avatar click: passes the item's updateTime, title and subtitle to
        // onUserClick.
        this.holder.callback.onUserClick(this.holder.item.updateTime, this.holder.item.title, this.holder.item.subtitle);
    }
}

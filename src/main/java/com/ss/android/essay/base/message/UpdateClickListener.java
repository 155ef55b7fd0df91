/*
 * Handles a tap on a row's update text. When both a callback and a bound item exist, it logs a
 * more_actions event and calls onMoreClick with the updateText view and the item.
 */
package com.ss.android.essay.base.message;

import android.view.View;

import com.ss.android.common.event.EventLogger;

class UpdateClickListener implements View.OnClickListener {
    final MessageAdapter2.ViewHolder holder;

    UpdateClickListener(MessageAdapter2.ViewHolder paramViewHolder) {
        this.holder = paramViewHolder;
    }

    @Override
    public void onClick(View paramView) {
        if ((this.holder.callback != null) && (this.holder.item != null)) {
            EventLogger.onEvent(this.holder.adapter.context, "more_actions", "my_message");
            this.holder.callback.onMoreClick(this.holder.updateText, this.holder.item);
        }
    }
}

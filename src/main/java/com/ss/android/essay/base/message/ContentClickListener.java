/*
 * Handles clicks on a row's content preview. When both a callback and a bound item exist, it
 * reports the item's groupId, commentId and hasFreeImages result to onItemAction.
 */
package com.ss.android.essay.base.message;

import android.view.View;

import com.ss.android.essay.base.message.MessageAdapter.ViewHolder;

class ContentClickListener implements View.OnClickListener{

    final ViewHolder holder;

    ContentClickListener(ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.callback != null
                && holder.item != null)
            holder.callback.onItemAction(holder.item.groupId, holder.item.commentId, holder.item.hasFreeImages());
    }
}

/*
 * Handles long presses on a row. It forwards the bound item to onItemLongClick when both a
 * callback and an item exist, and always returns true so the long press counts as consumed.
 */
package com.ss.android.essay.base.message;

import android.view.View;

import com.ss.android.essay.base.message.MessageAdapter.ViewHolder;

class ItemLongClickListener implements View.OnLongClickListener{

    final ViewHolder holder;

    ItemLongClickListener(ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        if (holder.callback != null
                && holder.item != null) {
            holder.callback.onItemLongClick(holder.item);
        }

        return true;
    }
}

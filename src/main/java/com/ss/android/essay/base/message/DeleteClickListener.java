/*
 * Toggles a row's delete mark in selection mode. For a bound type-20 message with a callback
 * present, it flips the view's selected state, stores it as displayFlag 1 or 0, then notifies
 * onSelectionChanged.
 */
package com.ss.android.essay.base.message;

import android.view.View;

import com.ss.android.essay.base.message.MessageAdapter.ViewHolder;

class DeleteClickListener implements View.OnClickListener {

    final ViewHolder holder;

    DeleteClickListener(ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.callback != null
                && holder.item != null
                && holder.item.isType20()) {
            v.setSelected(!v.isSelected());
            holder.item.displayFlag = v.isSelected() == true ? 1 : 0;
            holder.callback.onSelectionChanged();
        }
    }
}

/*
 * Toggles a row's delete button for type-20 items and copies its selected state into displayFlag
 * (1 when selected, 0 when not), then notifies the callback through onSelectionChanged.
 */
package com.ss.android.essay.base.message;

import android.view.View;

class DeleteClickListener3 implements View.OnClickListener {
    final MessageAdapter2.ViewHolder holder;

    DeleteClickListener3(MessageAdapter2.ViewHolder paramViewHolder) {
        this.holder = paramViewHolder;
    }

    @Override
    public void onClick(View paramView) {
        if ((this.holder.callback != null) && (this.holder.item != null) && (this.holder.item.isType20())) {
            paramView.setSelected(paramView.isSelected() ^ true);
            this.holder.item.displayFlag = (paramView.isSelected() ^ true ? 0 : 1);
            this.holder.callback.onSelectionChanged();
        }
    }
}

/*
 * Handles a choice in the image menu by deleting the message; showMenu adds only the delete item,
 * so the index and id are not checked.
 */
package com.ss.android.essay.base.pm.adapter;

import com.ss.android.common.panel.ItemPanel;

class MenuItemListener implements ItemPanel.OnItemClickListener {
    final PmImageViewHolder holder;

    MenuItemListener(PmImageViewHolder pmImageViewHolder) {
        this.holder = pmImageViewHolder;
    }

    @Override
    public void onItemClick(ItemPanel popupMenu, int itemIndex, int itemId) {
        this.holder.onDelete();
    }
}

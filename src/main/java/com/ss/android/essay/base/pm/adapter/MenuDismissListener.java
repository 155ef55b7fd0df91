/*
 * Clears the holder's menu reference once the panel is dismissed, so recycle does not dismiss it
 * again.
 */
package com.ss.android.essay.base.pm.adapter;

import com.ss.android.common.panel.ItemPanel;

class MenuDismissListener implements ItemPanel.OnDismissListener {
    final PmImageViewHolder holder;

    MenuDismissListener(PmImageViewHolder pmImageViewHolder) {
        this.holder = pmImageViewHolder;
    }

    @Override
    public void onDismiss() {
        this.holder.menu = null;
    }
}

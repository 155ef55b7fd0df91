/*
 * Forwards a tap on the chat image to the holder, which reports the item position to its listener.
 */
package com.ss.android.essay.base.pm.adapter;

import android.view.View;

class ImageClickListener implements View.OnClickListener {
    final PmImageViewHolder holder;

    ImageClickListener(PmImageViewHolder pmImageViewHolder) {
        this.holder = pmImageViewHolder;
    }

    @Override
    public void onClick(View view) {
        this.holder.notifyImageClicked();
    }
}

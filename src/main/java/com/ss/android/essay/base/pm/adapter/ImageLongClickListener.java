/*
 * Shows the holder's delete menu on a long press of the chat image.
 */
package com.ss.android.essay.base.pm.adapter;

import android.view.View;

class ImageLongClickListener implements View.OnLongClickListener {
    final PmImageViewHolder holder;

    ImageLongClickListener(PmImageViewHolder pmImageViewHolder) {
        this.holder = pmImageViewHolder;
    }

    @Override
    public boolean onLongClick(View view) {
        this.holder.showMenu();
        // Returning true consumes the long press, so no click is delivered to the image after it.
        return true;
    }
}

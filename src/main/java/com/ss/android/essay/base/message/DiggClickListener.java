/*
 * Handles taps on the digg area. For a bound plain-text message with a callback present, it hands
 * the item back to the adapter's bindHolder, which attempts the digg and updates the row.
 */
package com.ss.android.essay.base.message;

import android.view.View;

import com.ss.android.essay.base.message.MessageAdapter.ViewHolder;

class DiggClickListener implements View.OnClickListener{

    final ViewHolder holder;

    DiggClickListener(ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.callback != null
                && holder.item != null
                && holder.item.isPlainText()) {
            holder.adapter.bindHolder(holder.item, holder);
        }
    }
}

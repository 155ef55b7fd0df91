package com.ss.android.essay.base.message;

import android.view.View;

class PreviewClickListener implements View.OnClickListener {
    final MessageAdapter2.ViewHolder holder;

    PreviewClickListener(MessageAdapter2.ViewHolder paramViewHolder) {
        this.holder = paramViewHolder;
    }

    @Override
    public void onClick(View paramView) {
        // Reports the post id of the item and its free-image flag. Clicks are ignored when there is no
        // callback or no bound item.
        if ((this.holder.callback != null) && (this.holder.item != null)) {
            this.holder.callback.onItemChecked(this.holder.item.groupId, this.holder.item.hasFreeImages());
        }
    }
}

/*
 * Opens the essay detail screen for a tapped comment row and asks it to fetch the essay by its
 * remote id.
 */
package com.ss.android.essay.base.comment.adapter;

import android.content.Intent;
import android.view.View;

import com.ss.android.essay.base.detail.ui.DetailActivity;

class DetailClickListener implements View.OnClickListener {

    final CommentItemHolder holder;

    DetailClickListener(CommentItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Does nothing if the row has no context or is not bound to an item with an essay.
        if (holder.context == null || holder.item == null || holder.item.essay == null) {
            return;
        }
        Intent intent = new Intent(holder.context, DetailActivity.class);
        intent.putExtra("get_detail_by_id", true);
        intent.putExtra("detail_id", holder.item.essay.remoteId);
        holder.context.startActivity(intent);
    }

}

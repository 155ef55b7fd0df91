/*
 * Forwards a tap on a row's digg area to the adapter's listener, always as a digg, with the row's
 * current item and its animation view.
 */
package com.ss.android.essay.base.comment.adapter;

import android.view.View;

class DiggClickListener implements View.OnClickListener {

    final CommentItemHolder holder;

    DiggClickListener(CommentItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if(holder.listener != null) {
            holder.listener.onCommentAction(holder.item, holder.diggAnim, true);
        }
    }

}

/*
 * Passes a tap on a comment's media to the adapter's item listener, together with the comment, its
 * pop icon view and its row position; the tap is ignored when no listener is set.
 */
package com.ss.android.essay.base.detail.comment;

import android.view.View;

class MediaClickListener implements View.OnClickListener
{
    final CommentAdapter.CommentHolder holder;
    
    MediaClickListener(CommentAdapter.CommentHolder commentholder)
    {
        super();
        holder = commentholder;
    }

    @Override
    public void onClick(View view)
    {
        if(holder.adapter.itemListener != null)
            holder.adapter.itemListener.onItemAction(holder.comment, holder.popIcon, holder.position);
    }
}

/*
 * Passes a reply click to the adapter's item action listener with the holder's comment, root view
 * and position, and does nothing when no listener is set.
 */
package com.ss.android.sdk.app;

import android.view.View;

class ReplyClickListener
    implements android.view.View.OnClickListener
{

    ReplyClickListener(com.ss.android.sdk.app.CommentAdapter.CommentHolder commentHolder)
    {
        holder = commentHolder;
    }

    @Override
    public void onClick(View view)
    {
        if (holder.adapter.mItemActionListener != null)
            holder.adapter.mItemActionListener.onItemAction(holder.comment, holder.root, holder.position);
    }

    final com.ss.android.sdk.app.CommentAdapter.CommentHolder holder;
}

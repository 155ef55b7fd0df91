/*
 * Asks the adapter to open a user profile for the holder, passing true; DiggDownClickListener
 * passes false instead.
 */
package com.ss.android.sdk.app;

import android.view.View;

class DiggUpClickListener
    implements android.view.View.OnClickListener
{

    DiggUpClickListener(com.ss.android.sdk.app.CommentAdapter.CommentHolder commentHolder)
    {
        holder = commentHolder;
    }

    @Override
    public void onClick(View view)
    {
        holder.adapter.openUserProfile(holder, true);
    }

    final com.ss.android.sdk.app.CommentAdapter.CommentHolder holder;
}

/*
 * Asks the adapter to open a user profile for the holder, passing false; DiggUpClickListener
 * passes true instead.
 */
package com.ss.android.sdk.app;

import android.view.View;

class DiggDownClickListener
    implements android.view.View.OnClickListener
{

    DiggDownClickListener(com.ss.android.sdk.app.CommentAdapter.CommentHolder commentHolder)
    {
        holder = commentHolder;
    }

    @Override
    public void onClick(View view)
    {
        holder.adapter.openUserProfile(holder, false);
    }

    final com.ss.android.sdk.app.CommentAdapter.CommentHolder holder;
}

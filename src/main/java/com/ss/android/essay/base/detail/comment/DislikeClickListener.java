package com.ss.android.essay.base.detail.comment;

import android.view.View;

class DislikeClickListener implements View.OnClickListener
{
    final CommentAdapter.CommentHolder holder;
    
    DislikeClickListener(CommentAdapter.CommentHolder commentholder)
    {
        super();
        holder = commentholder;
    }

    @Override
    public void onClick(View view)
    {
        // false marks the name; LikeClickListener passes true (the avatar) to the same method.
        holder.adapter.onAvatarOrNameClick(holder, false);
    }
}

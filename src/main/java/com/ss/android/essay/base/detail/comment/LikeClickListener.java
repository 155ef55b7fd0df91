package com.ss.android.essay.base.detail.comment;

import android.view.View;

class LikeClickListener implements View.OnClickListener
{
    final CommentAdapter.CommentHolder holder;
    
    LikeClickListener(CommentAdapter.CommentHolder commentholder)
    {
        super();
        holder = commentholder;
    }

    @Override
    public void onClick(View view)
    {
        // true marks the avatar; DislikeClickListener passes false (the name) to the same method.
        holder.adapter.onAvatarOrNameClick(holder, true);
    }
}

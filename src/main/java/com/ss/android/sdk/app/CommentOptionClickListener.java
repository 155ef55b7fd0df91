/*
 * Forwards a click on a section footer to the adapter's checkLoadMore, passing the clicked view
 * and the footer holder's position.
 */
package com.ss.android.sdk.app;

import android.view.View;

class CommentOptionClickListener
    implements android.view.View.OnClickListener
{

    CommentOptionClickListener(com.ss.android.sdk.app.CommentAdapter.SectionFooterHolder sectionFooterHolder)
    {
        holder = sectionFooterHolder;
    }

    @Override
    public void onClick(View view)
    {
        holder.adapter.checkLoadMore(view, holder.position);
    }

    final com.ss.android.sdk.app.CommentAdapter.SectionFooterHolder holder;
}

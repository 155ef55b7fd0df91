/*
 * Forwards a tap on a section footer to the adapter's maybeLoadMore, with that footer's view and
 * position.
 */
package com.ss.android.essay.base.detail.comment;

import android.view.View;

class SubReplyClickListener implements View.OnClickListener
{
    final CommentAdapter.SectionFooterHolder listener;
    
    SubReplyClickListener(CommentAdapter.SectionFooterHolder sectionfooterholder)
    {
        super();
        listener = sectionfooterholder;
    }

    @Override
    public void onClick(View view)
    {
        listener.adapter.maybeLoadMore(listener.convertView, listener.position);
    }
}

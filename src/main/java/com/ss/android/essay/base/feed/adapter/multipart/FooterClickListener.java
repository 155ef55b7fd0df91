/*
 * Routes a footer tap by view id. The comment count area opens detail scrolled to the bottom, the
 * more-action area opens the more-actions dialog with the stored isFromList flag, and any other id
 * is ignored.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.view.View;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.feed.data.FeedItem;

class FooterClickListener implements View.OnClickListener
{
	final EssayViewHolder holder;
	final FeedItem item;
	final boolean isFromList;

	FooterClickListener(EssayViewHolder holder, FeedItem item, boolean isFromList)
	{
		this.holder = holder;
		this.item = item;
		this.isFromList = isFromList;
	}

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.comment_count_layout == id) {
            holder.openDetail(item, true);
        } else if (R.id.more_action_layout == id) {
            holder.showMoreActions(item, isFromList);

        }
    }
}

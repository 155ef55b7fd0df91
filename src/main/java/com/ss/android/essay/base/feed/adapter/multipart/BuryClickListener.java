/*
 * Click handler that forwards a tap to the holder's audit method with the pinned item, the tapped
 * view and false as the third argument.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.view.View;

import com.ss.android.essay.base.feed.data.PinnedEssay;

class BuryClickListener implements View.OnClickListener
{
	final DiggBuryAuditHolder adapter;
	final PinnedEssay item;

	BuryClickListener(DiggBuryAuditHolder adapter, PinnedEssay item)
	{
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View v)
	{
		adapter.audit(item, v, false);
	}
}

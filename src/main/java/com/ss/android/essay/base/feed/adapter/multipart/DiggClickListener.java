/*
 * Click handler that forwards a tap to the holder's audit method with the pinned item, the tapped
 * view and true, where BuryClickListener passes false.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.view.View;

import com.ss.android.essay.base.feed.data.PinnedEssay;

class DiggClickListener implements View.OnClickListener
{
	final DiggBuryAuditHolder adapter;
	final PinnedEssay item;

	DiggClickListener(DiggBuryAuditHolder adapter, PinnedEssay item)
	{
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View v)
	{
		adapter.audit(item, v, true);
	}
}

/*
 * Handles a choice from a text row's long-press menu. Id 1 shows a toast, copies the message text
 * to the clipboard and records a copy event; any other id deletes through the holder.
 */
package com.ss.android.essay.base.pm.adapter;

import com.ss.android.common.panel.ItemPanel;
import com.ss.android.common.util.ClipboardUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;

class MenuClickListener implements ItemPanel.OnItemClickListener {
	
	final ReceiveTextHolder holder;

	MenuClickListener(ReceiveTextHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onItemClick(ItemPanel menu, int position, int itemId) {
		if (itemId == 1) {
			ViewUtils.showToast(holder.itemView.getContext(), R.string.toast_copy);
			ClipboardUtils.copyText(holder.itemView.getContext(), holder.message.text, holder.message.text);
			holder.trackEvent("copy_message");
		} else {
			holder.onDelete();
		}
		
	}
	
}

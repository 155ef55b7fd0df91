/*
 * Clears the holder's menu reference once the panel closes, so recycle will not dismiss it again.
 */
package com.ss.android.essay.base.pm.adapter;

import com.ss.android.common.panel.ItemPanel;

class MenuDismissListener2 implements ItemPanel.OnDismissListener {
	
	final ReceiveTextHolder holder;

	MenuDismissListener2(ReceiveTextHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onDismiss() {
		holder.menu = null;
	}
	
}

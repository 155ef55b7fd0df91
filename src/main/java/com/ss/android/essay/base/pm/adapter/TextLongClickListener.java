/*
 * Opens the holder's copy/delete menu on a long press and returns true to consume the event.
 */
package com.ss.android.essay.base.pm.adapter;

import android.view.View;

class TextLongClickListener implements View.OnLongClickListener {

	final ReceiveTextHolder holder;

	TextLongClickListener(ReceiveTextHolder holder) {
		this.holder = holder;
	}

	@Override
	public boolean onLongClick(View v) {
		holder.showMenu();
		return true;
	}
	
}

/*
 * Resends a message when its status icon is tapped, but only when its status is 5, the value
 * ImageUploadTask sets on failure. It switches the status to 4, shows the matching icon level with
 * the sending animation, and hands the message to the manager again.
 */
package com.ss.android.essay.base.pm.adapter;

import android.view.View;

import com.ss.android.essay.base.pm.manager.PrivateMessageManager;

class ResendClickListener implements android.view.View.OnClickListener {

	final SendTextHolder holder;

	ResendClickListener(SendTextHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		// 重发消息
		if (5 == holder.message.status) {
			// 重发
			holder.message.status = 4;
			holder.statusView.setImageLevel(holder.message.status);
			holder.statusView.startAnimation(holder.sendAnimation);
			PrivateMessageManager.getInstance().sendMessage(holder.message);
		}
	}
	
}

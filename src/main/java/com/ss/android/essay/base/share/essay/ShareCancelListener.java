/*
 * Cancel handler for FavoriteShare's share-on-favorite dialog: it turns the share-when-favor
 * setting off in the shared AppConfig and logs the opt-out, without posting anything.
 */
package com.ss.android.essay.base.share.essay;

import android.content.DialogInterface;

import com.ss.android.common.event.EventLogger;

class ShareCancelListener implements DialogInterface.OnClickListener{
	
	final FavoriteShare share;

	ShareCancelListener(FavoriteShare share) {
		this.share = share;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		share.appConfig.setShareWhenFavor(share.context, false);
		EventLogger.onEvent(share.context, "xiangping", "favorite_forward_alert_off");
	}

}

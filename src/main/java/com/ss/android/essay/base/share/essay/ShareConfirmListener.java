/*
 * Confirm handler for the share-on-favorite dialog. It holds the item and group id captured when
 * the dialog was built, turns share-when-favor on if it is off, and logs the opt-in. It then calls
 * shareOrLogin in forward mode, which posts at once or goes through login first.
 */
package com.ss.android.essay.base.share.essay;

import android.content.DialogInterface;

import com.ss.android.common.event.EventLogger;
import com.ss.android.sdk.MediaItem;

class ShareConfirmListener implements DialogInterface.OnClickListener{
	
	final MediaItem item;
	final long groupId;
	final FavoriteShare share;
	
	ShareConfirmListener(FavoriteShare share, MediaItem item, long groupId) {
		this.share = share;
		this.item = item;
		this.groupId = groupId;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (!share.appConfig.isShareWhenFavor()) {
			share.appConfig.setShareWhenFavor(share.context, true);
		}
		
		EventLogger.onEvent(share.context, "xiangping", "favorite_forward_alert_on");			
		share.shareOrLogin(item, groupId, true, false);
	}

}

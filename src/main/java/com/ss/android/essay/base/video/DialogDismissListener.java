/*
 * Clears the owner's mobileDataDialog reference on dismissal, so the next network change builds
 * and shows a new dialog.
 */
package com.ss.android.essay.base.video;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {

	final VideoPlayListener owner;
	
	DialogDismissListener(VideoPlayListener listener) {
		owner = listener;
	}

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.mobileDataDialog = null;
    }

}

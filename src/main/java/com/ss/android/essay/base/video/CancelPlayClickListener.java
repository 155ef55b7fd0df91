/*
 * Dialog button handler that releases the owning VideoPlayListener's play controller, whichever
 * button index it receives.
 */
package com.ss.android.essay.base.video;

import android.content.DialogInterface;

class CancelPlayClickListener implements DialogInterface.OnClickListener {
	
	final VideoPlayListener owner;
	
	CancelPlayClickListener(VideoPlayListener listener) {
		owner = listener;
	}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.playController.release();
    }

}

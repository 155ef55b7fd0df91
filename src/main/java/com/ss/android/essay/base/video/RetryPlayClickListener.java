/*
 * Dialog button handler that sets the tab red-dot flag and then resumes playback through play().
 * Once the flag is set, the network receiver no longer pauses playback for mobile data.
 */
package com.ss.android.essay.base.video;

import android.content.DialogInterface;

import com.ss.android.essay.base.app.AppData;

class RetryPlayClickListener implements DialogInterface.OnClickListener {
	
	final VideoPlayListener owner;
	
	RetryPlayClickListener(VideoPlayListener listener) {
		owner = listener;
	}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppData.initAdSdkIfNeeded().setTabRedDotShown(true);
        owner.playController.play();
    }

}

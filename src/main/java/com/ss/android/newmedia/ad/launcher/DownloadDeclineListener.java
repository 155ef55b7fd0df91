/*
 * Handles the cancel button of the download prompt: it only records a "download_no" event for the
 * ad, then tells the listener that the flow is over.
 */
package com.ss.android.newmedia.ad.launcher;

import android.content.Context;
import android.content.DialogInterface;

class DownloadDeclineListener implements DialogInterface.OnClickListener {
	
	final DownloadLauncherAd ad;
	final Context context;
	final LauncherAd.LauncherAdListener listener;
	
	DownloadDeclineListener(DownloadLauncherAd ad, Context ctx, LauncherAd.LauncherAdListener listener) {
		this.ad = ad;
		this.context = ctx;
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		ad.saveToTable(context, "download_no");
		if (listener != null)
			listener.onFinished();
	}
}

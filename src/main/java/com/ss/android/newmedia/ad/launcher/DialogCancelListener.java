/*
 * Ends the download prompt flow when the dialog is dismissed without a button, by notifying the
 * listener; unlike the two button handlers, it logs no event.
 */
package com.ss.android.newmedia.ad.launcher;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
	
	final DownloadLauncherAd ad;
	final LauncherAd.LauncherAdListener listener;
	
	DialogCancelListener(DownloadLauncherAd ad, LauncherAd.LauncherAdListener listener) {
		this.ad = ad;
		this.listener = listener;
	}
	
	@Override
	public void onCancel(DialogInterface dialogInterface) {
		if (listener != null)
			listener.onFinished();
	}
}

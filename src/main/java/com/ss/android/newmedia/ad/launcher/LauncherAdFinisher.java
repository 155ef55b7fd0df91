/*
 * Closes the launcher activity once an ad's tap flow reports that it is finished.
 */
package com.ss.android.newmedia.ad.launcher;

class LauncherAdFinisher implements LauncherAd.LauncherAdListener {
	
	final LauncherAdActivity activity;
	
	LauncherAdFinisher(LauncherAdActivity act) {
		this.activity = act;
	}
	
	@Override
	public void onFinished() {
		activity.finish();
	}
}

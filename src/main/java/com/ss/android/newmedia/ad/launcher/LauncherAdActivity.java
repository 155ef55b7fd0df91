/*
 * Entry point for a shortcut tap: rebuilds the ad from intent extras and hands it to show2. It
 * closes itself when the id is missing, the type is unknown, the ad is invalid or building throws.
 * Otherwise LauncherAdFinisher closes it when the ad's flow ends.
 */
package com.ss.android.newmedia.ad.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LauncherAdActivity extends Activity {
	
	public LauncherAdActivity() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		// A missing id reads as -1 and closes the activity at once; id 0 passes here but fails
		// isValid.
		long id = (i != null && i.hasExtra("id")) ? i.getLongExtra("id", -1) : -1;
		if (id < 0) {
			finish();
			return;
		}
		
		try {
			int type = i.getIntExtra("type", -1);
			LauncherAd launcherAd = null;
			// Type 0 is rebuilt as a download ad and type 1 as an open-URL ad; any other type
			// leaves launcherAd null.
			if (type == 0) {
				DownloadLauncherAd downloadAd = new DownloadLauncherAd(type);
				downloadAd.id = id;
				downloadAd.name = i.getStringExtra("name");
				downloadAd.icon = i.getStringExtra("icon");
				downloadAd.packageName = i.getStringExtra("package_name");
				downloadAd.downloadUrl = i.getStringExtra("download_url");
				downloadAd.alertText = i.getStringExtra("alert_text");
				downloadAd.predownload = i.getIntExtra("predownload", 0);
				launcherAd = downloadAd;
			} else if (type == 1) {
				OpenUrlLauncherAd openUrlAd = new OpenUrlLauncherAd(type);
				openUrlAd.id = id;
				openUrlAd.name = i.getStringExtra("name");
				openUrlAd.icon = i.getStringExtra("icon");		
				openUrlAd.openUrl = i.getStringExtra("open_url");
				launcherAd = openUrlAd;
			}
			
			if (launcherAd == null || !launcherAd.isValid()) {
				finish();
			} else {
				// The activity stays open while show2 waits on any dialog it shows.
				launcherAd.show2(this, new LauncherAdFinisher(this));
			}
		} catch (Exception e) {
			finish();
		}
	}
}

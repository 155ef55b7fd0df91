/*
 * Extends the app configuration with an online music data string, stored in shared preferences
 * under "online_music_data" and read back on load. It also copies the background music assets
 * while statistics start up.
 */
package com.ss.android.essay.media;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.common.AppContext;
import com.ss.android.common.util.SharedPrefsCompat;
import com.ss.android.essay.media.music.BgmDownloader;
import com.ss.android.newmedia.AppConfig;

public class MediaAppData extends AppConfig {

	private String onlineMusicData;

	protected MediaAppData(AppContext appContext, String packageName, String versionName) {
		super(appContext, packageName, versionName);
	}
	
	/**
	 * Throws until the shared instance exists; the cast expects it to have been created as a
	 * MediaAppData.
	 */
	public static MediaAppData getInstance2() {
		if (sInstance == null) {
			throw new IllegalStateException("LibAppData not init");
		}
		return (MediaAppData) sInstance;
	}
	
	@Override
	protected void loadFromPrefs(SharedPreferences sp) {
		super.loadFromPrefs(sp);
		// Empty string when nothing is stored yet.
		onlineMusicData = sp.getString("online_music_data", "");
	}

	
	public String getOnlineMusicData() {
		return onlineMusicData;
	}
	
	@Override
	protected void initStatistics(Context context) {
		super.initStatistics(context);
		BgmDownloader.copyAssets(context);
	}

	public void setOnlineMusicData(String data) {
		// The field is set before the preferences write, so the getter returns the new value
		// straight away.
		onlineMusicData = data;
		SharedPreferences sp = getAppSharedPrefs(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("online_music_data", data);
		SharedPrefsCompat.apply(editor);
	}

}

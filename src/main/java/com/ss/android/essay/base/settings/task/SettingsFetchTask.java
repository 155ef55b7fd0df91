/*
 * Fetches the user's settings on a background API thread and reports the result to a handler.
 * Message 7991 carries a filled SettingsData on success, and 7992 signals failure. A static flag
 * stops start from launching a second fetch, from any instance, while one is running. run clears
 * the flag after the fetch ends.
 */
package com.ss.android.essay.base.settings.task;

import android.os.Message;

import com.ss.android.common.ApiThread;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.ApiThread;
import com.ss.android.common.util.WeakHandler;

import org.json.JSONObject;

public class SettingsFetchTask extends ApiThread {
	
	public static volatile boolean isRunning;
	
	public class SettingsData {
		public boolean locationVisible;
		public boolean allowPush;
		public int blockType;
	}
	
	private WeakHandler handler;
	private SettingsData settingsData;
	public SettingsFetchTask(WeakHandler handler) {
		this.handler = handler;
		settingsData = new SettingsData();
	}
	
	private void fetchSettings() {
		try {
			final String response = NetworkUtils.executeGet(512000, "http://api.example/user/settings/v1/");
			JSONObject jObj = new JSONObject(response);
			if (com.ss.android.common.ResponseUtils.isSuccess(jObj)) {
				JSONObject dataObj = jObj.getJSONObject("data");
				settingsData.locationVisible = dataObj.getBoolean("location_visibility");
				settingsData.allowPush = dataObj.getBoolean("allow_push");
				settingsData.blockType = dataObj.getInt("block_type");
				Message msg = handler.obtainMessage(7991);
				msg.obj = settingsData;
				msg.sendToTarget();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reached when the response is not a success or any step throws, including a missing or
		// mistyped data field.
		handler.obtainMessage(7992).sendToTarget();
	}
	
	@Override
	public void start() {
		if (!isRunning) {
			isRunning = true;
			super.start();
		}
	}

	@Override
	public void run() {
		super.run();
		fetchSettings();		
		isRunning = false;
	}

}

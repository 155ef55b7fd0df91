/*
 * Posts one setting change on a background API thread and tells the handler the outcome.
 * updateSetting sends key and value, and adds extra as JSON text when it is not null; it returns
 * false if the request or parsing throws. run then sends 7004 on success or 7005 otherwise. The
 * key is set as the message object so the receiver can tell which setting the result belongs to.
 */
package com.ss.android.essay.base.settings.task;

import android.os.Message;

import com.ss.android.common.ApiThread;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.WeakHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SettingsUpdateTask extends ApiThread {
	
	public String key;
	public String value;
	public JSONObject extra;	
	public WeakHandler handler;
	
	public SettingsUpdateTask(String key, String value, JSONObject extra, WeakHandler handler) {
		this.key = key;
		this.value = value;
		this.extra = extra;
		this.handler = handler;
	}
	
	private boolean updateSetting() {
		boolean success = false;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("key", key));
		params.add(new BasicNameValuePair("value", value));
		if (extra != null) {
			params.add(new BasicNameValuePair("extra", extra.toString()));
		}
		try {
			final String response = NetworkUtils.executePost(512000, "http://api.example/user/update_setting/v1/", params);
			JSONObject jObj = new JSONObject(response);
			success = isApiSuccess(jObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return success;
  	}

	@Override
	public void run() {
		super.run();
		boolean success = updateSetting();
		int what = success ? 7004 : 7005;
		Message msg = handler.obtainMessage(what);
		msg.obj = key;
		msg.sendToTarget();
	}
	
}

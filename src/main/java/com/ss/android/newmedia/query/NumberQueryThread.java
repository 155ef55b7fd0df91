/*
 * Asks the server for update counts and reports them to a Handler. run posts either the caller's
 * tag timestamp or a default two-hour window. parseResponse then reads a total and per-tag counts
 * into fields and sends them in a Bundle. Message code 1 signals failure.
 */
package com.ss.android.newmedia.query;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NumberQueryThread extends AbsApiThread {
	private String url = UrlConstants.UPDATE_NUMBER_URL;
	protected int number = 0;
	public String[] tags;
	public int[] updateNumbers;
	private final Handler handler;
	String tagTimestamp = null;

	public NumberQueryThread(Handler handler, String timestamp) {
		this.handler = handler;
		tagTimestamp = timestamp;
	}

	/**
	 * A response the API marks as unsuccessful sends code 1 and nothing else. Keys missing from
	 * the data object leave their fields at 0 or null.
	 */
	protected void parseResponse(String paramString) {
		try {
			JSONObject data = new JSONObject(paramString);
			boolean success = isApiSuccess(data);
			
			if (success == false) {
				this.handler.sendEmptyMessage(1);
				
				return;
			}

			JSONObject numberObj = data.getJSONObject("data");
			if (!numberObj.isNull("update_number"))
				this.number = numberObj.getInt("update_number");
			if (!numberObj.isNull("update_numbers")) {
				JSONObject updateNums = numberObj.getJSONObject("update_numbers");
				List<String> updateCategories = new ArrayList<String>();

				Iterator<String> iter = updateNums.keys();
				while(iter.hasNext()) {
					updateCategories.add(iter.next());
				}

				// tags and updateNumbers are parallel arrays in the order the JSON keys are
				// iterated. A null value keeps its count at 0, so {"a":3,"b":null} gives tags [a,
				// b] and counts [3, 0].
				this.tags = new String[updateCategories.size()];

				this.updateNumbers = new int[this.tags.length];
				Arrays.fill(this.updateNumbers, 0);
				this.tags = updateCategories.toArray(this.tags);
				for(int i = 0; i < this.tags.length; ++i) {
					if(!updateNums.isNull(tags[i])) {
						this.updateNumbers[i] = updateNums.getInt(this.tags[i]);
					}
				}
			}
		} catch (JSONException localJSONException) {
		}

		// A JSON error does not send code 1. The message still goes out with whatever was parsed
		// before the error, and its what keeps the default 0.
		Message localMessage = new Message();
		Bundle localBundle = new Bundle();
		localBundle.putInt("number", this.number);
		localBundle.putStringArray("tags", this.tags);
		localBundle.putIntArray("update_numbers", this.updateNumbers);
		localMessage.setData(localBundle);

		this.handler.sendMessage(localMessage);
	}

	@Override
	public void run() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		if (tagTimestamp != null) {
			params.add(new BasicNameValuePair("tag_timestamp", tagTimestamp));
			Logger.d("NumberQueryThread", "tag_timestamp="+tagTimestamp);
		}else {
			params.add(new BasicNameValuePair("hours", "2"));
		}
		
		try {
			String str = NetworkUtils.executePost(-1, this.url, params);
			
			this.parseResponse(str);
		} catch (Throwable localThrowable) {
			this.handler.sendEmptyMessage(1);
		}
	}
}

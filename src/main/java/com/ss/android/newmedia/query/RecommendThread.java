/*
 * Fetches banner data with a GET request on a low-priority API thread. It posts the decoded Banner
 * list and the raw JSON text to a Handler, or code 1 when fetching or decoding fails.
 */
package com.ss.android.newmedia.query;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.AbsApiThread;
import com.ss.android.common.ApiThread;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.newmedia.data.Banner;

import java.util.ArrayList;

import org.json.JSONObject;

public class RecommendThread extends AbsApiThread {
	private final Handler handler;
	private final String url;
	public static String listType = "list";
	public static String bannerType = "banner";

	/**
	 * The address comes first, then the screen type (a density name), sent as "screen_type".
	 */
	public RecommendThread(Handler handler, String url, String screenType) {
		super(ApiThread.Priority.LOW);
		this.handler = handler;
		// Appends the screen type as a query parameter and uses & when the address already has a
		// query: "/list?a=1" becomes "/list?a=1&screen_type=android_mdpi". A null address becomes
		// empty, with no parameter.
		this.url = url == null ? "" : url + (url.indexOf('?') < 0 ? "?" : "&") + "screen_type=" + screenType;
	}

	public static String getDensityName(Context context) {
		switch (context.getResources().getDisplayMetrics().densityDpi) {
		case 120:
			return "android_ldpi";
		case 160:
			return "android_mdpi";
		// Any density other than 120 or 160, higher ones included, maps to android_hdpi.
		default:
			return "android_hdpi";
		}
	}

	protected void parseResponse(String str) {
		ArrayList<Banner> banners = new ArrayList<Banner>();

		boolean success = false;
		try {
			success = Banner.decode(new JSONObject(str), banners);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A false decode and an exception, including malformed JSON, both send code 1.
		if (!success) {
			this.handler.sendEmptyMessage(1);
		} else {
			// Success messages keep the default what of 0.
			Message localMessage = new Message();
			Bundle localBundle = new Bundle();
			localBundle.putParcelableArrayList("data", banners);
			localBundle.putString("json_str", str);
			localMessage.setData(localBundle);
			
			this.handler.sendMessage(localMessage);
		}
	}

	@Override
	public void run() {
		try {
			String localObject = NetworkUtils.executeGet(-1, this.url);
			this.parseResponse(localObject);
		} catch (Throwable localThrowable) {
			Logger.d("RecommendThread", "exception: " + localThrowable);
			this.handler.sendEmptyMessage(1);
		}
	}
}

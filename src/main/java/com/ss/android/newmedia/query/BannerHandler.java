/*
 * Turns banner-query messages into BannerCallback calls and holds the callback only weakly; once
 * the callback is collected, messages are ignored.
 */
package com.ss.android.newmedia.query;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class BannerHandler extends Handler {
	protected WeakReference<BannerCallback> ref;
	
	public BannerHandler(BannerCallback banner) {
		this.ref = new WeakReference<BannerCallback>(banner);
	}
	
	@Override
	public void handleMessage(Message paramMessage) {
		super.handleMessage(paramMessage);
		
		BannerCallback banner = this.ref.get();
		
		if(banner != null) {
			// Code 1 means failure. Any other code counts as success and reads the "json_str" and
			// "data" entries that RecommendThread writes.
			if(paramMessage.what == 1) {
				banner.onBannersLoaded(false, null, null);
			}else {
				Bundle data = paramMessage.getData();
				String jsonStr = data.getString("json_str");
				
				banner.onBannersLoaded(true, jsonStr, data.getParcelableArrayList("data"));
			}
		}
	}
}

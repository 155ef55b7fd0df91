/*
 * Receives the outcome of a banner query; on failure both the JSON text and the list are null.
 */
package com.ss.android.newmedia.query;

import com.ss.android.newmedia.data.Banner;

import java.util.List;

public interface BannerCallback {
	
	void onBannersLoaded(boolean success, String jsonStr, List<Banner> data);
	
}

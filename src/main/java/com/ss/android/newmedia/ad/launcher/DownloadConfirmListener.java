/*
 * Handles the confirm button of the download prompt. When the ad has a download URL and the app
 * config allows in-app downloads, it starts the download with tracking extras. It then logs
 * "download_yes" and ends the flow.
 */
package com.ss.android.newmedia.ad.launcher;

import android.content.Context;
import android.content.DialogInterface;

import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
	
	final DownloadLauncherAd ad;
	final Context context;
	final LauncherAd.LauncherAdListener listener;
	
	DownloadConfirmListener(DownloadLauncherAd ad, Context ctx, LauncherAd.LauncherAdListener listener) {
		this.ad = ad;
		this.context = ctx;
		this.listener = listener;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		if (!StringUtils.isEmpty(ad.downloadUrl)) {
			// If in-app downloads are not allowed, nothing is downloaded, but the confirm is still
			// logged and the listener is still notified.
			boolean pushEnabled = AppConfig.getInstance().isInsideDownloadManagerAllowed();
			if (pushEnabled) {
				JSONObject extra = new JSONObject();
				JSONObject extJson = new JSONObject();
				try {
					extJson.put("url", ad.downloadUrl);
					extJson.put("ad_id", ad.id);
					extra.put("label", "launcher_ad");
					extra.put("ext_json", extJson);
				} catch (JSONException e) {
				}
				UrlUtils.startDownload(ad.downloadUrl, ad.name, context, true, true, true, true, extra);
			}
		}
		ad.saveToTable(context, "download_yes");
		if (listener != null)
			listener.onFinished();
	}
}

/*
 * Launcher shortcut ad that opens a web page. On a tap it logs "click_icon3". When openUrl is an
 * http URL, it opens the page in TitledBrowserActivity with the ad name as title and the ad id.
 * The listener is notified either way. openUrl reaches the activity through bindJson and the
 * intent extras.
 */
package com.ss.android.newmedia.ad.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.sdk.activity.TitledBrowserActivity;

import org.json.JSONObject;

public class OpenUrlLauncherAd extends LauncherAd {

	public String openUrl;

	public OpenUrlLauncherAd(int type) {
		super(type);
	}

	@Override
	public void show2(Context context, LauncherAdListener listener) {
		saveToTable(context, "click_icon3");
		if (!UrlUtils.isHttpUrl(openUrl)) {
			if (listener != null) {
				listener.onFinished();
			}
		} else {
			Intent intent = new Intent(context, TitledBrowserActivity.class);
			intent.setData(Uri.parse(openUrl));
			if (!StringUtils.isEmpty(name)) {
				intent.putExtra("title", name);
			}
			intent.putExtra("ad_id", id);
			// NEW_TASK allows starting from a non-activity context; CLEAR_TOP clears activities
			// above an existing browser instance.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
			if (listener != null) {
				listener.onFinished();
			}
		}
	}

	@Override
	public void bindJson(JSONObject o) {
		if (o == null)
			return;
		super.bindJson(o);
		try {
			openUrl = o.optString("open_url");
		} catch (Exception ex) {

		}
	}

	@Override
	public Intent createShortcutIntent(Context context) {
		// Logged before the base checks, so the event fires even when no shortcut is added.
		saveToTable(context, "icon_install3");
		return super.createShortcutIntent(context);
	}
	
	@Override
	public Intent createIntent(Context ctx) {
		if (ctx == null)
			return null;
		Intent i = super.createIntent(ctx);
		if (i != null) {
			// LauncherAdActivity reads this extra back when it rebuilds a type 1 ad.
			i.putExtra("open_url", openUrl);
		}
		return i;
	}
}

/*
 * Base for ads placed as home-screen shortcuts. bindJson fills the common fields from JSON.
 * canShow requires that no shortcut by this name exists and that AdManager still treats the ad as
 * pending. createShortcutIntent builds a rounded icon from the cached image and adds the shortcut.
 * createIntent encodes the ad into extras that LauncherAdActivity rebuilds before calling show2.
 */
package com.ss.android.newmedia.ad.launcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.BitmapUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.PackageUtils;
import com.ss.android.newmedia.AvatarCache;
import com.ss.android.newmedia.ad.AdManager;
import com.ss.android.utility.KeyUtils;

import org.json.JSONObject;

public abstract class LauncherAd {
	
	public int type;
	public long id;
	public String name;
	
	public String icon;
	
	/**
	 * Holds the whole JSON object the ad was bound from, as a string.
	 */
	public String json;
	
    /**
     * Called once a tap flow is done, whatever its outcome.
     */
    interface LauncherAdListener {
    	void onFinished();
    }
    
	public LauncherAd(int type) {
		this.type = type;
	}
	
	public abstract void show2(Context ctx, LauncherAdListener listener);
	
	protected void saveToTable(Context context, String label) {
		// Events go under the "table_recommend" category with the label naming the action; a null
		// context or empty label logs nothing.
		if (context != null && !StringUtils.isEmpty(label))
			EventLogger.onEvent(context, "table_recommend", label);
	}
	
	public void bindJson(JSONObject o) {
		if (o == null)
			return;
		try {
			icon = o.optString("icon");
			id = o.optLong("id");
			name = o.optString("name");		
			json = o.toString();
		} catch (Exception e) {
			
		}
	}
	
	public boolean isValid() {
		// An id of 0, which optLong returns for a missing key, makes the ad invalid.
		return !StringUtils.isEmpty(icon) && id > 0 && !StringUtils.isEmpty(name);
	}
	
	public boolean canShow(Context context) {
		// Shortcuts are matched by name, so any existing shortcut with the same name blocks this
		// ad.
		if (PackageUtils.hasShortcut(context, name)) {
			return false;
		}
        if (!AdManager.getInstance(context).isPendingAdValid(this)) {
            return false;
        }
		return true;
	}
	
	public Intent createShortcutIntent(Context context) {
		if (context == null) {
			return null;
		}
		if (!isValid()) {
			return null;
		}
		// The icon URL is turned into a cache key, and the bitmap is looked up under that key.
		String url = KeyUtils.toCacheKey(icon);
		if (StringUtils.isEmpty(url)) {
			return null;
		}
		Intent i = null;
		AvatarCache cache = new AvatarCache(context);
		if (AvatarCache.canWrite()) {
			Bitmap bitmap = null;
			try {
				bitmap = cache.getBitmap(url, 4000, 4000);
				if (bitmap == null) {
					Logger.d("LauncherAd", "LauncherAd not ready");
				}

				// The icon is scaled to twice 24dp per side, e.g. 48 px × 2 = 96 px at density 2,
				// then its corners are rounded with a 10dp radius. Anything thrown here is caught,
				// and the bitmap stays as it was at that point.
				bitmap = BitmapUtils.scale(bitmap, (int)ViewUtils.dip2Px(context, 24.0F) * 2 , (int)ViewUtils.dip2Px(context, 24.0F) * 2);
				bitmap = AvatarCache.roundCorners(bitmap, (int)ViewUtils.dip2Px(context, 10.0F));
			} catch (Throwable th) {
				Logger.d("LauncherAd", "load LauncherAd bitmap exception: " + th);
			}
			
			// Without a bitmap, or when AvatarCache cannot write, no shortcut is added and null is
			// returned.
			if (bitmap != null) {
				Intent ishow = createIntent(context);
				PackageUtils.addShortcut(context, ishow, name, bitmap);
				i = ishow;
			}
		}
		return i;
	}
	
	public Intent createIntent(Context ctx) {
		if (ctx == null)
			return null;
		// The action and extras let LauncherAdActivity rebuild the ad; subclasses append their own
		// fields.
		Intent i = new Intent(ctx, LauncherAdActivity.class);
		i.setAction("action_ss_launcher_ad");
		i.putExtra("id", id);
		i.putExtra("icon", icon);
		i.putExtra("type", type);
		i.putExtra("name", name);
		return i;
	}
}

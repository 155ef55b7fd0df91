/*
 * Turns pushed JSON messages into a direct activity launch, an in-app alert dialog or a status-bar
 * notification, and tracks which notifications are on screen. showMessage is the entry point: it
 * loads the stored record list once, logs arrival, drops forbidden or recently seen messages, then
 * tries showAlertNotify. If that declines, it falls back to loadImageThenNotify, which may fetch
 * an image before buildAndNotify posts the notification. Both show paths resolve the target intent
 * from open_url or app_data in the same way. The static notifyList is trimmed and extended by
 * recordNotify after each message and saved as JSON in preferences. notificationManager must be
 * set by showMessage before anything is posted or cancelled.
 */
package com.ss.android.newmedia.message;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Display;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.ss.android.common.ResponseUtils;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.MessageIdCache;
import com.ss.android.common.util.PackageUtils;
import com.ss.android.common.util.ReflectUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.AvatarCache;
import com.ss.android.newmedia.R;
import com.ss.android.newmedia.app.ImageLoader;
import com.ss.android.newmedia.data.OpenUrlUtils;
import com.ss.android.sdk.activity.BaseSplashActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageShowHandler
{
	/**
	 * Records of notifications posted under the "app_notify" tag; loaded from preferences on first
	 * use and saved again after every recordNotify.
	 */
	private static final List<NotifyRecord> notifyList;
	private static final Comparator<NotifyRecord> recordComparator;
	/**
	 * Serialises the preference read in loadNotifyList with the background write in
	 * saveNotifyList.
	 */
	private static final Object lock = new Object();
	/**
	 * Replaced by a new loader each time an image notification is requested.
	 */
	private static ImageLoader imageLoader = null;
	/**
	 * When false, image URLs are ignored and notifications are built without a picture.
	 */
	private static boolean imageEnabled = true;
	/**
	 * Assigned on every showMessage call; posting in buildAndNotify and cancelling in recordNotify
	 * rely on showMessage having run first.
	 */
	private static NotificationManager notificationManager;
	/**
	 * volatile so a completed load is visible to other threads; set only after loadNotifyList
	 * returns.
	 */
	private static volatile boolean listLoaded = false;
	
	/**
	 * Maps the value passed as groupType (callers pass the app_data "p" value) to a fixed entry
	 * intent: 1 opens the launch screen, 3 the notification screen, and 4 a user home page when
	 * uid is positive. Any other value, or 4 with uid 0, returns null, so the caller falls back to
	 * config.createIntent.
	 */
	private static Intent buildLaunchIntent(Context context, int groupType, long uid, AppConfig config)
	{
		Intent launchIntent = null;
		switch (groupType) {
			case 1:
				launchIntent = config.createLaunchIntent(context);
				// SINGLE_TOP reuses the target activity when it is already on top instead of
				// stacking a copy.
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				launchIntent.putExtra("from_notification", true);
				break;
			case 3:
				launchIntent = config.createNotifyIntent(context);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				launchIntent.putExtra("from_notification", true);
				break;
			case 4:
				if (uid > 0) {
					launchIntent = config.createHomePageIntent(context, uid,	"", "", 0);
					launchIntent.putExtra("from_notification", true);
				}
				break;
			default:
				break;
		}
		return launchIntent;
	}
	
	/**
	 * Used for a pass-through message with no text: opens the app's own launcher activity.
	 * NEW_TASK is required because context need not be an activity, and any failure is swallowed.
	 */
	private static void launchMainActivity(Context context)
	{
		if (context == null) {
			return;
		}
		try {
            Intent intent = PackageUtils.getLaunchIntent(context, context.getPackageName());
            if (intent != null) {
            	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	intent.putExtra("from_notification", true);
                context.startActivity(intent);
            }
		} catch (Throwable e) {
		}
	}
	
	/**
	 * Writes the serialised list off the calling thread; doSave ignores a null context or a
	 * missing argument and swallows write errors.
	 */
	private static class SaveNotifyListTask extends AsyncTask<String, Integer, Void>
	{
		Context context;
		
		private SaveNotifyListTask(Context context)
		{
			this.context = context;
		}
		
		protected Void doSave(String... params) {
			try {
				if (context == null || params == null || params.length < 1) {
					return null;
				}
				String content = params[0];
				saveNotifyList(context, content);
			} catch (Exception e) {
			}
			return null;
		}
		
		@Override
		protected Void doInBackground(String... params) {
			return doSave(params);
		}
	}
	
	/**
	 * Keeps notifyList in step with the status bar. It drops any earlier record with the same id,
	 * trims old records and cancels their notifications, appends the new record and saves the
	 * whole list in the background.
	 */
	private static void recordNotify(Context context, int id, AppConfig config)
	{
		int i;
		Iterator<NotifyRecord> iter = notifyList.iterator();
		while (iter.hasNext()) {
			NotifyRecord er = iter.next();
			if (er.id == id) {
				iter.remove();
			}
		}
		// Config values are clamped. The max count goes to 1..10, with 5 when non-positive; the
		// keep count goes to 1..10, with 2 below 1. The fresh period, in seconds, goes to
		// 600..259200, with 1800 when non-positive; for example, 300 becomes 600 s, then 600000
		// ms.
		int keepCount = config.getKeepNotifyCount();
		int maxCount = config.getMaxNotifyCount();
		long expTimes = config.getNotifyFreshPeriod();
		if (maxCount <= 0) {
			maxCount = 5;
		} else if (maxCount > 10) {
			maxCount = 10;
		}
		if (keepCount < 1) {
			keepCount = 2;
		} else if (keepCount > 10) {
			keepCount = 10; 
		}
		if (expTimes <= 0) {
			expTimes = 30 * 60;
		} else if (expTimes < 10 * 60) {
			expTimes = 10 * 60;
		} else if (expTimes > 3 * 24 * 3600) {
			expTimes = 3 * 24 * 3600;
		}
		expTimes *= 1000;
		// Both counts drop by one to leave room for the record appended below. With the defaults 5
		// and 2 they become 4 and 1: the newest stored record is always kept, at most 4 survive
		// trimming, and with the new record the list holds at most 5.
		keepCount--;
		maxCount--;
		long curTime = System.currentTimeMillis();
		try {
			int curCount = notifyList.size();
			if (curCount > keepCount) {
				// Sorting newest first puts the oldest records at the end, where the loop starts.
				Collections.sort(notifyList, recordComparator);
				// Walks from the oldest record toward index keepCount and stops at the first
				// record that is both within the fresh period and below index maxCount. Every
				// record passed over is removed and its notification cancelled. With 6 records and
				// the defaults, indexes 5 and 4 always go, and trimming stops at index 3 if that
				// record is under 30 minutes old.
				for (i = curCount - 1; i >= keepCount;) {
					NotifyRecord nr = notifyList.get(i);
					if ((curTime - nr.time) <= expTimes && i < maxCount) {
						break;
					}
					notifyList.remove(i);
					// cancel notify (nr.id) from status bar
					try {
						Logger.i("MessageShowHandler", "cancel notify " + nr.id);
						notificationManager.cancel("app_notify", nr.id);
					} catch (Exception e) {
					}
					i--;
				}
			}
		} catch (Exception e) {
			Logger.w("MessageShowHandler", "check notify list exception: " + e);
		}
		
		// save list to preferences
		notifyList.add(new NotifyRecord(id, curTime));
		try {
			JSONArray ary = new JSONArray();
			for (NotifyRecord er: notifyList) {
				JSONObject obj = new JSONObject();
				obj.put("id", er.id);
				obj.put("time", er.time);
				ary.put(obj);
			}
			// Saved as an array of id/time objects, the format loadNotifyList reads back.
			String content = ary.toString();
			SaveNotifyListTask sht = new SaveNotifyListTask(context);
			sht.execute(content);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Logs under the "apn" category; only the first extra object, if any, is attached and the rest
	 * are ignored.
	 */
	public static void sendEvent(Context context, String eventName, long messageId, long groupId, JSONObject... jsonObjs)
	{
		if (jsonObjs != null && jsonObjs.length > 0) {
			EventLogger.onEvent(context, "apn", eventName, messageId, groupId, jsonObjs[0]);
		} else {
			EventLogger.onEvent(context, "apn", eventName, messageId, groupId);
		}
	}
	
	/**
	 * Handles one pushed message. pass_through 0 skips the forbid and duplicate filters and allows
	 * a direct launch; filter 0 only skips those filters. A message without text is dropped unless
	 * it is pass-through, in which case the app is simply opened. All exceptions are printed and
	 * swallowed.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static void showMessage(Context context, String msg, AppConfig config, int groupType, String extra)
	{
		try {
			if (StringUtils.isEmpty(msg)) return;
			notificationManager = (NotificationManager) context.getSystemService("notification");
			// The stored list is read once per process, before the first record is made.
			if (!listLoaded) {
				loadNotifyList(context);
				listLoaded = true;
			}
			
			Logger.d("MessageShowHandler", "message received, msg is: " + msg);
			Logger.d("PushService", "message received, msg is: " + msg);
			JSONObject msgObj = new JSONObject(msg);
			if (Logger.debug()) {
				Logger.d("PushService MessageShowHandler", msgObj.toString());
			}
			String url = (msgObj != null) ? msgObj.optString("open_url") : null;
			boolean groupSend = msgObj.optInt("pass_through", 1) == 0;
			boolean neverForbid = msgObj.optInt("filter", 1) == 0;
			
			String text = msgObj.optString("text");
			String title = msgObj.optString("title");
			String imgUrl = msgObj.optString("image_url");
			// A missing id becomes 0, and loadNotifyList skips ids of 0 or less when reading the
			// list back.
			int mid = msgObj.optInt("id", 0);
			JSONObject exts = null;
			// Collects screen state for the arrival events. A failure leaves exts as it was,
			// possibly null, and the message is still handled.
			try {
				boolean isScreenOn = false;
				Integer screenBrightness = -1;
				PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
				// From API 20 the display state is read through reflection on Display.getState and
				// kept only if an Integer comes back. -1 means unknown, and display_state is then
				// left out.
				if (Build.VERSION.SDK_INT >= 20 ) {
					isScreenOn = pm.isScreenOn();
					DisplayManager dm = (DisplayManager)context.getSystemService(Context.DISPLAY_SERVICE);
					Display dp = dm.getDisplay(Display.DEFAULT_DISPLAY);
					if (dp != null) {
						Object otmp = ReflectUtils.invokeMethod(Display.class, "getState", dp);
						if (otmp instanceof Integer) {
							screenBrightness = (Integer)otmp;
						}
						if (Logger.debug() && screenBrightness != null){
							Logger.d("PushService", "displayState = " + screenBrightness);
						}
					}
				}else{
					isScreenOn = pm.isScreenOn();
				}
				exts = new JSONObject();
				exts.put("interactive_state", isScreenOn);
				if (screenBrightness > -1){
					exts.put("display_state", screenBrightness);
				}
				if (Logger.debug()) {
					Logger.d("PushService", "brightness = " + exts.toString());
				}
			} catch (Exception e) {
			}	
			// Arrival is logged with groupType as the group id before any filtering, so dropped
			// messages are counted too; group type 6 also logs a second arrival event.
			sendEvent(context, "news_achieve", mid, groupType, exts);	
			if (groupType == 6){
				sendEvent(context, "umeng_news_achieve", mid, groupType, exts);	
			}
			// The two drop events are told apart by the group id: 1 here for an intercepted URL, 2
			// below for a duplicate.
			if (!groupSend && !neverForbid && isUrlForbidden(url, config)) {
				sendEvent(context, "news_forbid", mid, 1, new JSONObject[0]);
				Logger.i("MessageShowHandler", "skip notify " + url);
				Logger.d("PushService", "skip notify " + url);
				return;
			}
			if (StringUtils.isEmpty(text)) {
				if (!groupSend) return;
				launchMainActivity(context);
				return;
			} else {
				long ct = System.currentTimeMillis(); 
				// isMessageExisted also stores the id, so only messages with text that passed the
				// URL check are stored.
				if (!groupSend && !neverForbid && isMessageExisted(mid, ct, config)) {
					if (Logger.debug()) {
						Logger.d("PushService MessageShowHandler", "drop exist message ");
					}
					sendEvent(context, "news_forbid", mid, 2, new JSONObject[0]);
					Logger.d("PushService", "MessageExisted drop exist message ");
					return;
				}
			}
			// The alert path returns false when no suitable activity is in front or no intent can
			// be built; a notification is then built instead.
			if (!showAlertNotify(msgObj, text, title, mid, context, config, groupSend, groupType, extra)) {
				loadImageThenNotify(msgObj, text, title, mid, context, config, groupSend, imgUrl, groupType, extra);
			}
			// Recorded whether the message became a dialog, a direct launch or a notification, and
			// even before an image-backed notification is posted.
			recordNotify(context, mid, config);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * With images enabled and an image URL, posting is deferred: the loader delivers the bitmap to
	 * NotifyImageView.setImageBitmap, which calls buildAndNotify. Otherwise the notification is
	 * built at once without a picture. localBuild is passed on as the direct-launch flag.
	 */
	private static void loadImageThenNotify(JSONObject msgObj, String text, String title, int mid,
			Context context, AppConfig config, boolean localBuild, String imgUrl, int groupType,
			String extra) 
	{
		if (imageEnabled && !StringUtils.isEmpty(imgUrl)) {
			NotifyImageView nv = new NotifyImageView(msgObj, text, title, mid, context, config,
					localBuild, groupType, extra);
			ImageCache cache = new ImageCache();
			AvatarCache avatarCache = new AvatarCache(context);
			Resources res = context.getResources();
			int h = res.getDimensionPixelSize(R.dimen.widget_image_height);
			int w = res.getDimensionPixelSize(R.dimen.widget_image_width);
			imageLoader = new TaggedImageLoader(context, cache, 8, 10, 2, avatarCache, w, h);
			imageLoader.displayUrl(nv, imgUrl, imgUrl);
		} else {
			buildAndNotify(msgObj, text, title, mid, context, config, localBuild, null, groupType, extra);
		}
		
	}
	
	/**
	 * An empty URL, or an exception thrown by the config, counts as not forbidden.
	 */
	private static boolean isUrlForbidden(String url, AppConfig config)
	{
		if (!StringUtils.isEmpty(url)) {
			try {
				return config.isInterceptUrl(url);
			} catch (Exception e) {
				// ignore it 
			}
		}
		return false;
	}

	/**
	 * Checks Build.DISPLAY for a substring and Build.USER for an exact value; a match makes
	 * buildAndNotify use the standard layout instead of the custom RemoteViews.
	 */
	private static boolean isFlyme()
	{
		try {
			return (Build.DISPLAY.indexOf("Flyme") >= 0) || Build.USER.equals("flyme");
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * Starts the activity immediately only for pass-through messages. A false result, including
	 * after a failure, tells the caller to show a dialog or notification instead.
	 */
	private static boolean tryStartActivity(boolean neverGroup, Context context, Intent intent)
	{
		if (!neverGroup) return false;
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Reports whether the config already holds this message id, but an entry whose time is more
	 * than 12 hours (43,200,000 ms) older no longer counts, so that repeat is shown again. The id
	 * is posted to the config whether or not it was found.
	 */
	private static boolean isMessageExisted(long mid, long curTime, AppConfig appData)
	{
		if (Logger.debug()) {
			Logger.d("PushService MessageShowHandler", "handleMessageExisted");
		}
		MessageIdCache.MessageId msg = appData.createMessageId(mid, curTime);  
		boolean exist = appData.hasMessageId(msg);
		if (exist) {
			MessageIdCache.MessageId msg2 = appData.getMessageId(msg);
			if (msg2 != null) {
				if (Logger.debug()) {
					Logger.d("PushService MessageShowHandler", " messageId.receive_time - lastMessageId.receive_time = " 
							+ String.valueOf(msg.time - msg2.time));
				}
				if ((msg.time - msg2.time) > 12 * 60 * 60 * 1000) {
					exist = false;
				}
			}
		}
		// future save
		{
			Message saveMessageId = new Message();
			saveMessageId.what = 10010;
			saveMessageId.arg1 = 1;
			saveMessageId.obj = msg;
			appData.sendMessage(saveMessageId);
		}
		return exist;
	
	}
	
	/**
	 * A null config allows every URL.
	 */
	private static boolean isUrlAllowed(String url, AppConfig config)
	{ 
		return config != null ? !config.isInterceptUrl(url) : true;
	}

	/**
	 * Acts on the message while an activity other than a splash screen is in front. It builds the
	 * target intent, then either starts it directly for pass-through messages or shows an in-app
	 * dialog. false means nothing was shown, and the caller posts a notification instead.
	 */
	private static boolean showAlertNotify(JSONObject msgObj, String text, String title, int mid, Context context,
			AppConfig appData, boolean neverGroup, int groupType, String extra) 
	{
		if (appData == null) {
			return false;
		}
		Activity ca = appData.getCurrentActivity();
		if (ca == null || ca instanceof BaseSplashActivity) { 
			return false;
		}
		Intent launchIntent = null;
		String curPackageName = context.getPackageName();
		if (StringUtils.isEmpty(title)) {
			title = context.getString(R.string.app_notify_title);
		}
		long ct = System.currentTimeMillis();
		SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
		String timeString = format.format(new Date(ct));
		try {
			boolean callPreload = msgObj.optInt("preload_article", 0) > 0;
			String url = msgObj.optString("open_url");
			// drop unknown url when building alert message
			if (!isUrlAllowed(url, appData)) {
				return false;
			}
			// Without open_url the target comes from app_data. t equal to 1 picks a fixed entry
			// intent from p; otherwise the config builds one from t, p and the whole object.
			if (StringUtils.isEmpty(url)) {
				JSONObject appItem = msgObj.optJSONObject("app_data");
				if (appItem != null) {
					int groupID = appItem.optInt("t", 0);
					int itemID  = appItem.optInt("p", 0);
					long uid    = appItem.optLong("uid", 0);
					if (groupID == 1) {
						launchIntent = buildLaunchIntent(context, itemID, uid, appData);
					}
					if (launchIntent == null) {
						launchIntent = appData.createIntent(context, groupID, itemID, appItem, callPreload);
					}
					if (launchIntent != null && StringUtils.isEmpty(launchIntent.getDataString())) {
						launchIntent.setData(Uri.parse("ssnotify://common/" + groupID + itemID + uid));
					}
				}
			} else {
				Uri uri = Uri.parse(url); 
				String schema = uri.getScheme();
				String host = (String)uri.getHost();
				if ("sslocal".equals(schema) && "webview".equals(host)) {
					// open webview
					launchIntent = OpenUrlUtils.buildWebViewIntent(context, uri);
				} else {
					if ("sslocal".equals(schema)) {
						url = OpenUrlUtils.convertLocalUrl(url);
						uri = Uri.parse(url);
					}
					launchIntent = new Intent();
					launchIntent.setAction(Intent.ACTION_VIEW);
					boolean isSelf = OpenUrlUtils.isSelfScheme(schema);
					if (isSelf) {
						launchIntent.putExtra("is_from_self", true);
					}
					launchIntent.setData(uri);
		        	// The config is told about each URL that will be opened, along with the
		        	// preload_article flag.
		        	appData.onSettingChanged(url, callPreload);
				}
			}
			if (launchIntent == null) {
				launchIntent = PackageUtils.getLaunchIntent(context, curPackageName);
			}
			if (launchIntent == null) return false;
			// NEW_TASK is needed because context may not be an activity. msg_from is 2 on this
			// path and 1 for status-bar notifications.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launchIntent.putExtra("from_notification", true);
			launchIntent.putExtra("msg_from", 2);
			launchIntent.putExtra("msg_id", mid);
			launchIntent.putExtra("message_from", groupType);
			if (!StringUtils.isEmpty(extra)) {
				launchIntent.putExtra("message_extra", extra);
			}
		} catch (Exception e) {
			Log.w("MessageShowHandler", "can not get launch intent: " + e);
			Logger.d("PushService", "can not get launch intent: " + e);
			return false;
		}
		// try create activity now
		if (tryStartActivity(neverGroup, context, launchIntent)) {
			return true;
		}
	
		return AlertNotifyHelper.showNotifyDialog(title, text, timeString,launchIntent, mid);
	}
	
	/**
	 * Replaces notifyList with the records stored in preferences, skipping entries whose id is not
	 * positive. If nothing valid is read, including after a parse error, the in-memory list is
	 * left as it was.
	 */
	private static void loadNotifyList(Context context) 
	{
		List<NotifyRecord> items = new ArrayList<NotifyRecord>();
		try {
			String result = null;
			synchronized (lock) {
				SharedPreferences prefs = context.getSharedPreferences("app_notify_info", Context.MODE_PRIVATE);
				result = prefs.getString("notify_list", null);
			}
			if (!StringUtils.isEmpty(result)) {
				JSONArray jr = new JSONArray(result);
				int len = jr.length();
				for (int i = 0; i < len; i++) {
					JSONObject jo = jr.getJSONObject(i);
					long time = jo.optLong("time", 0);
					int id = jo.optInt("id", 0);
					if (id > 0) {
						items.add(new NotifyRecord(id, time));
					}
				}
			}
		} catch (Exception e) {
		}
		if (!items.isEmpty()) {
			try {
				notifyList.clear();
				notifyList.addAll(items);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * commit() writes synchronously; this runs on SaveNotifyListTask's background thread, and lock
	 * keeps it from overlapping the read in loadNotifyList.
	 */
	private static void saveNotifyList(Context context, String content) 
	{
		synchronized (lock) {
			SharedPreferences prefs = context.getSharedPreferences("app_notify_info", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("notify_list", content);
			editor.commit();
		}
	}

	/**
	 * Builds and posts the status-bar notification, adding a big picture when bitmap is present.
	 * The intent is resolved as in showAlertNotify, except that an intercepted URL falls back to
	 * the launcher intent. A pass-through message is launched directly, and nothing is posted.
	 */
	private static void buildAndNotify(JSONObject msgObj, String text, String title, int mid,
			Context context, AppConfig appData, boolean neverGroup, Bitmap bitmap, int groupType, String extra) 
	{
		String curPackageName = context.getPackageName();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		if (StringUtils.isEmpty(title)) {
			title = context.getString(R.string.app_notify_title);
		}
		long ct = System.currentTimeMillis();
		builder.setTicker(title).setSmallIcon(R.drawable.status_icon).setAutoCancel(true);
		// Green light, 1 s on and 2.5 s off, only when use_led is set.
		if (ResponseUtils.optBoolean(msgObj, "use_led", false))
			builder.setLights(0xff00ff00, 1000, 2500);
		
		Intent emptyIntent = new Intent();
		// A PendingIntent over an empty Intent, used only as the full-screen intent set below on
		// API levels above 20.
		PendingIntent fullScreenIntent = PendingIntent.getActivity(context, 0, emptyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.BigPictureStyle bigStyle = null;
		if (bitmap != null) {
			bigStyle = new NotificationCompat.BigPictureStyle().bigPicture(bitmap);
		}
		// Texts over 15 characters use the custom layout on API levels above 8 unless isFlyme
		// matches; a 20-character text qualifies, while a 12-character one gets the standard
		// layout.
		boolean longContext = text.length() > 15;
		Notification n;
		if (Build.VERSION.SDK_INT > 8 && longContext && !isFlyme()) {
			SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
			String timeString = format.format(new Date(ct));
			RemoteViews contentView = new RemoteViews(curPackageName, R.layout.notification_text);
			contentView.setTextViewText(R.id.title, title);
			contentView.setTextViewText(R.id.text, text);
			contentView.setTextViewText(R.id.time, timeString);
			if (Build.VERSION.SDK_INT > 20) {
				builder.setFullScreenIntent(fullScreenIntent, true);
			}
			if (bigStyle != null) {
				n = builder.setStyle(bigStyle).build();
			} else {
				n = builder.build();
			}
			// The custom view replaces the content view the builder produced, showing the title,
			// the text and an HH:mm time.
			n.contentView = contentView;
		} else { 
			// A large icon is set only when the app icon is a BitmapDrawable; otherwise null is
			// passed.
			Drawable d = context.getResources().getDrawable(R.drawable.icon);
			Bitmap bb = null;
			if (d instanceof BitmapDrawable) {
				BitmapDrawable dd = (BitmapDrawable)d;
				bb = dd.getBitmap();
			}
			builder.setContentTitle(title).setContentText(text)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
				.setLargeIcon(bb).setWhen(ct);
			if (Build.VERSION.SDK_INT > 20) {
				builder.setFullScreenIntent(fullScreenIntent, true);
			}
			// The builder keeps one style, so a big picture replaces the BigTextStyle set above.
			if (bigStyle != null) {
				n = builder.setStyle(bigStyle).build();
			} else {
				n = builder.build();
			}
		}
		Intent launchIntent = null;
		try {
			boolean callPreload = msgObj.optInt("preload_article", 0) > 0;
			String url = msgObj.optString("open_url");
			if (StringUtils.isEmpty(url)) {
				JSONObject appItem = msgObj.optJSONObject("app_data");
				if (appItem != null) {
					int groupID = appItem.optInt("t", 0);
					int itemID  = appItem.optInt("p", 0);
					long uid    = appItem.optLong("uid", 0);
					if (groupID == 1) {
						launchIntent = buildLaunchIntent(context, itemID, uid, appData);
					}
					if (launchIntent == null) {
						launchIntent = appData.createIntent(context, groupID, itemID,
								appItem, callPreload);
					}
					if (launchIntent != null && StringUtils.isEmpty(launchIntent.getDataString())) {
						launchIntent.setData(Uri.parse("ssnotify://common/" + groupID + itemID + uid));
					}
				}
			} else if (isUrlAllowed(url, appData)) {
				// unknown url falls back to the app's launch intent below
				Uri uri = Uri.parse(url); 
				String schema = uri.getScheme();
				String host = (String)uri.getHost();
				if ("sslocal".equals(schema) && ("webview".equals(host))) {
					// open webview
					launchIntent = OpenUrlUtils.buildWebViewIntent(context, uri);
				} else {
					if ("sslocal".equals(schema)) {
						url = OpenUrlUtils.convertLocalUrl(url);
						uri = Uri.parse(url);
					}
					launchIntent = new Intent();
					launchIntent.setAction(Intent.ACTION_VIEW);
					launchIntent.setData(uri);
		        	appData.onSettingChanged(url, callPreload);
				}
			}
			if (launchIntent == null) {
				launchIntent = PackageUtils.getLaunchIntent(context, curPackageName);
			}
			if (launchIntent == null) return;
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launchIntent.putExtra("from_notification", true);
			launchIntent.putExtra("msg_from", 1);
			launchIntent.putExtra("msg_id", mid);
			launchIntent.putExtra("message_from", groupType);
			if (!StringUtils.isEmpty(extra)) {
				launchIntent.putExtra("message_extra", extra);
			}
			// try create activity now
			if (tryStartActivity(neverGroup, context, launchIntent)) {
				return;
			}
			if (msgObj.optInt("sound", 0) > 0) {
				// defaults is replaced, not combined, so only the default sound is enabled.
				n.defaults = Notification.DEFAULT_SOUND;
			}
			
			// Request code mid keeps each message's PendingIntent separate; FLAG_UPDATE_CURRENT
			// refreshes the extras when the same id arrives again.
			PendingIntent contentIntent = PendingIntent.getActivity(context, mid, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			n.contentIntent = contentIntent;
		} catch (Exception e) {
			Log.w("MessageShowHandler", "can not get launch intent: " + e);
			Logger.d("PushService", "can not get launch intent: " + e);
			return;
		}
		
		try {
			// Tag and id match the cancel in recordNotify, and posting the same id again replaces
			// the existing notification.
			notificationManager.notify("app_notify", mid, n);
			sendEvent(context, "news_notify_show", mid, -1, new JSONObject[0]);
		} catch (Exception e) {
			Logger.d("PushService", "notify exception: " + e);
		}
	
	}

	/**
	 * One posted notification: its message id and the millisecond time recordNotify stored for it.
	 */
	static class NotifyRecord
	{
		public long time;
		public int id;
		
		public NotifyRecord(int id, long time)
		{
			this.id = id;
			this.time = time;
		}
	}

	public static class NotifyImageView extends ImageView
	{
		
		private final JSONObject object;
		private final String text;
		private final String title;
		private final int id;
		private final Context context;
		private final AppConfig handler;
		/**
		 * Holds the value passed as localBuild, the pass-through flag that allows a direct launch.
		 */
		private final boolean neverForbid;
		private final int groupType;
		private final String extra;

		public NotifyImageView(JSONObject object, String text, String title, int id, Context context,
				AppConfig handler, boolean neverForbid, int groupType, String extra)
		{
			super(context);
			this.object = object;
			this.text = text;
			this.title = title;
			this.id = id;
			this.context = context;
			this.handler = handler;
			this.neverForbid = neverForbid;
			this.groupType = groupType;
			this.extra = extra;
		}

		@Override
		public void setImageBitmap(Bitmap bm)
		{
			buildAndNotify(this.object, this.text, this.title, this.id, this.context, 
					this.handler, this.neverForbid, bm, this.groupType, this.extra);
		}
		
	}
	
	static {
		notifyList = new ArrayList<NotifyRecord>();
		recordComparator = new NotifyRecordComparator();
	}
	
}

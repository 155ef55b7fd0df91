/*
 * Routes push-related calls to a push adapter that is loaded by reflection on first use, through a
 * single shared instance. Every adapter call first runs loadAdapter, and several calls forward
 * only while AppConfig reports notifications on. dispatchMessage handles messages relayed from
 * other push channels, either reporting the device id or handing the text to MessageShowHandler.
 * refreshPushState keeps a per-type map of enabled states so a type is enabled only once until it
 * is disabled again. The saveSetting overloads write values into multi-process preferences and
 * then tell NotifyService which key changed.
 */
package com.ss.android.newmedia.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ss.android.common.ISuicidal;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.push.DeviceTokenListener;
import com.ss.android.common.push.MessageAppAdapter;
import com.ss.android.common.push.PushHandlerProvider;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.MultiProcessSharedProvider;
import com.ss.android.common.util.StringUtils;
import com.ss.android.message.NotifyService;
import com.ss.android.message.PushScheduler;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.NewMediaHost;

import java.util.HashMap;
import java.util.Map;

public class MessageAppManager implements MessageAppAdapter {
	/**
	 * Set once the first load attempt has run, whether or not it succeeded; after a failure
	 * adapter stays null and every forwarding method quietly does nothing.
	 */
	private boolean adapterLoaded = false;
	private MessageAppAdapter adapter = null;
	/**
	 * Keyed by push message type, holding whether refreshPushState last turned that type on; a
	 * missing key counts as off.
	 */
	private Map<Integer, Boolean> enabledStates = new HashMap<Integer, Boolean>();

	private static MessageAppManager instance;

	private MessageAppManager()
	{
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized MessageAppManager getInstance()
	{
		if (instance == null) {
			instance = new MessageAppManager();
		}
		return instance;
	}

	// Loads the adapter implementation by reflection, only once.
	private void loadAdapter() {
		// The flag is raised before the attempt, so a missing class, a constructor that throws or
		// an object of the wrong type is not retried on later calls.
		if (!adapterLoaded) {
			adapterLoaded = true;
			String className = "com.ss.android.message.MessagePushAdapter";
			if (!StringUtils.isEmpty(className)) {
				try {
					// newInstance needs an accessible no-argument constructor.
					Object obj = Class.forName(className).newInstance();
					if (obj instanceof MessageAppAdapter) {
						adapter = (MessageAppAdapter)obj;
					}
				} catch (Throwable e) {
					Logger.w("MessageAppManager", "load MessageAppAdapter exception: " + e);
				}
			}
		}
	}

	@Override
	public String parseMessage(Intent intent) {
		loadAdapter();
		// Yields null when no adapter could be loaded.
		return (adapter != null) ? adapter.parseMessage(intent) : null;
	}

	@Override
	public void enablePush(Context context) {
		loadAdapter();
		// enablePush, disablePush, setTags, handleAlarm and registerFinalService forward only
		// while notifications are on; the other adapter calls forward regardless.
		if (AppConfig.getInstance().isNotifyOn()) {
			if (adapter != null) {
				adapter.enablePush(context);
			}
		}
	}

	@Override
	public void disablePush(Context context, int messageType) {
		loadAdapter();
		if (AppConfig.getInstance().isNotifyOn()) {
			if(adapter != null) {
				adapter.disablePush(context, messageType);
			}
		}

	}

	@Override
	public void onConfigUpdate(Context context, int appId, Object config) {
		loadAdapter();
		if (null != adapter)
			adapter.onConfigUpdate(context, appId, config);
	}

	/**
	 * Handles a message forwarded from a third-party push channel.
	 * messageType 0 reports the device id, 1 shows the message.
	 */
	public void dispatchMessage(Context context, int messageType, String messageObj,
			int messageFrom, String msgExt) {
		// A null context or any message type other than 0 or 1 is ignored, and exceptions inside
		// either case are swallowed.
		if(context != null && (messageType == 0
				|| messageType == 1)) {

			switch (messageType) {
			case 0: {
				try {
					// messageObj is declared as String, so this check rejects only null.
					if(messageObj instanceof String)
					{
						// The text of messageObj is not used here: the device id comes from
						// AppLog, and messageFrom is passed on as the third argument.
						onDeviceIdReady(context, AppLog.getDeviceId(), messageFrom);
					}
				} catch (Throwable e) {
				}
				break;
			}

			case 1: {
				try {
					if(messageObj instanceof String)
					{
						// The push handler is initialised before the notification setting is
						// checked or any message is shown.
						PushHandlerProvider.PushHandler pushHandler = PushHandlerProvider.getPushHandler();
						if (pushHandler != null){
							pushHandler.init(context);
						}
						AppConfig appConfig = AppConfig.getInstance();
						// With notifications disabled the message is dropped, and a log line is
						// written only for sources 6 and 1.
						if (!appConfig.isNotifyEnabled()) {
							if (messageFrom == 6) {
								Logger.i("UmengPushMessageHandler", "notify enable = " + appConfig.isNotifyEnabled());
							} else if (messageFrom == 1) {
								Logger.i("MIPushMessageHandler", "notify enable = " + appConfig.isNotifyEnabled());
							}
						}
						else if (!TextUtils.isEmpty((String)messageObj)) {
							MessageShowHandler.showMessage(context, (String)messageObj, appConfig, messageFrom, msgExt);
						}
					}
				} catch (Throwable e) {
				}
				break;
			}
			}
		}
	}

	@Override
	public void setTags(Context context, int messageType, Map<String, Integer> keyValues) {
		loadAdapter();
		if (AppConfig.getInstance().isNotifyOn()) {
			if(adapter != null) {
				adapter.setTags(context, messageType, keyValues);
			}
		}

	}

	@Override
	public void setAlias(Context context, int messageType, boolean incremental) {
		loadAdapter();
		if(adapter != null) {
			adapter.setAlias(context, messageType, incremental);
		}
	}

	@Override
	public void setDeviceTokenListener(Context context, DeviceTokenListener deviceTokenListener) {
		loadAdapter();
		if (adapter != null) {
			adapter.setDeviceTokenListener(context, deviceTokenListener);
		}
	}

	@Override
	public void handleAlarm(Context context, String alarmId) {
		loadAdapter();
		if (AppConfig.getInstance().isNotifyOn()) {
			if(adapter != null) {
				adapter.handleAlarm(context,alarmId);
			}
		}

	}

	@Override
	public void onDeviceIdReady(Context context, String token, int messageType) {
		loadAdapter();
		if(adapter != null) {
			adapter.onDeviceIdReady(context, token, messageType);
		}
	}

	@Override
	public void setSuicidal(ISuicidal iSuicidal) {
		loadAdapter();
		if (adapter != null) {
			adapter.setSuicidal(iSuicidal);
		}

	}

	@Override
	public void registerFinalService() {
		loadAdapter();
		if (AppConfig.getInstance().isNotifyOn()) {
			if(adapter != null) {
				adapter.registerFinalService();
		}
	}
	}

	@Override
	public void enablePushType(Context context, int messageType) {
		loadAdapter();
		if(adapter != null) {
			adapter.enablePushType(context,messageType);
		}
	}

	@Override
	public void registerPushApp(Context context, String messageFrom) {
		loadAdapter();
		if(adapter != null) {
			adapter.registerPushApp(context,messageFrom);
		}
	}

	@Override
	public void disablePushType(Context context, int messageType) {
		loadAdapter();
		if(adapter != null) {
			adapter.disablePushType(context,messageType);
			// The off state is recorded only when an adapter exists to receive the call.
			enabledStates.put(messageType, false);
		}
	}

	@Override
	public void initPushType(Context context, int messageType) {
		loadAdapter();
		if(adapter != null) {
			adapter.initPushType(context,messageType);
		}
	}

	/**
	 * For example, if AppLog.getPushSwitch(3) returns 1 and type 3 has no entry, the type is
	 * marked true and enabled; a repeat call does nothing, and once the switch returns anything
	 * other than 1 the type is disabled and marked false, so it can be enabled again later.
	 */
	public void refreshPushState(Context context, int messageFrom){
		if (context == null || !AppConfig.getInstance().isNotifyOn()) {
			return;
		}
		// Passes the application context on, so no activity reference is handed to the adapter.
		Context applicationContext = context.getApplicationContext();
		if (1 != AppLog.getPushSwitch(messageFrom)) {
			disablePushType(applicationContext.getApplicationContext(), messageFrom);
			enabledStates.put(messageFrom, false);
		} else {
			boolean isEnabled = enabledStates.containsKey(messageFrom) ?enabledStates.get(messageFrom) : false;
			if (!isEnabled) {
				// The state is marked true before enablePushType runs, including when no adapter
				// is loaded.
				enabledStates.put(messageFrom, true);
				enablePushType(applicationContext, messageFrom);
			}
		}
	}

	/**
	 * Stores a push setting where the push service reads it, and tells the service.
	 */
	private void saveSetting(Context context, String key, long value) {
		// apply() writes asynchronously, and the change notification follows immediately after it.
		MultiProcessSharedProvider.Editor editor = MultiProcessSharedProvider.getPreferences(context).edit();
		editor.putLong(key, value);
		editor.apply();
		NotifyService.notifySettingChanged(context, key);
	}

	private void saveSetting(Context context, String key, String value) {
		MultiProcessSharedProvider.Editor editor = MultiProcessSharedProvider.getPreferences(context).edit();
		editor.putString(key, value);
		editor.apply();
		NotifyService.notifySettingChanged(context, key);
	}

	public void setAllowNetwork(Context context, boolean allow) {
		// Booleans are stored as the longs 1 and 0.
		saveSetting(context, NotifyService.KEY_ALLOW_NETWORK, allow ? 1 : 0);
	}

	public void setNotifyEnabled(Context context, String clientId, boolean enabled) {
		// Each saveSetting sends its own notification, so the client id is stored and announced
		// before the enable flag.
		saveSetting(context, "client_id", clientId);
		saveSetting(context, NotifyService.KEY_NOTIFY_ENABLE, enabled ? 1 : 0);
	}

	public void notifyShutPushOnStopService(Context context, int shut) {
		saveSetting(context, NotifyService.KEY_SHUT_PUSH_ON_STOP_SERVICE, shut);
	}

	/**
	 * Each entry becomes a push setting of that name.
	 */
	public void updateSettings(Context context, String clientId, Map<String, Integer> settings) {
		saveSetting(context, "client_id", clientId);
		for (Map.Entry<String, Integer> entry : settings.entrySet()) {
			// Integer values widen to long through the long overload; a null value throws when it
			// is unboxed.
			saveSetting(context, entry.getKey(), entry.getValue());
		}
	}

	public void setUninstallQuestionUrl(Context context, String url) {
		saveSetting(context, NotifyService.KEY_UNINSTALL_QUESTION_URL, url);
	}

	/**
	 * location is JSON text with "lat" and "lon".
	 */
	public void sendLocation(NewMediaHost host, String location) {
		// The host is passed where a Context is expected.
		saveSetting(host, NotifyService.KEY_LOCATION, location);
	}

	public void onAppStarted(Context context, int startType) {
		PushScheduler.notifyOnStart(context, startType);
	}

	public void onActivityPaused(Activity activity) {
		PushScheduler.notifyOnPause(activity);
	}
}

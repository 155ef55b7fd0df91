/*
 * Holds the install's ids and the current user and session in static fields, and records analytics
 * events. init loads or creates the ids once, and onStart opens a session whose id is the current
 * time. onEvent reads user and session at call time, hands a JSON copy to EventSender at once and
 * queues the database write on a single writer thread, so stored events keep call order.
 * onActivityResume and onActivityPause pair up to time a screen as a page event. The version and
 * request-parameter helpers read what AppLogManager and NetErrorUtils hold.
 */
package com.ss.android.common.applog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.ss.android.common.AppContext;
import com.ss.android.common.util.EventSender;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.StringUtils;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app log: the ids that identify this install, the common parameters every request carries,
 * and the analytics events, which are kept in LogDbHelper with the session and user they belong
 * to.
 *
 * The device id, the install id and the server-side switches are handed out by the log service
 * when the device registers with it. This build knows no address for that service, so they stay
 * empty (switches off) and the stored events are not uploaded.
 */
public class AppLog {
    private static final String TAG = "AppLog";
    private static final String PREFS = "applog_stats";

    /**
     * Told when the server-side configuration has been updated.
     */
    public interface ConfigListener {
        void onConfigUpdated();
    }

    /**
     * Told about sessions and about events as they are stored and sent.
     */
    public interface EventListener {
        void onSessionStart(long sessionId);

        void onEventSaved(long id, String category, JSONObject data);

        void onEventSent(long id, String category, JSONObject data);
    }

    /**
     * One thread, so inserts run one at a time in the order onEvent queued them.
     */
    private static final ExecutorService sWriter = Executors.newSingleThreadExecutor();

    private static Context sContext;
    /**
     * The device and install ids start empty and nothing in this class assigns them, so fillIdMap
     * leaves them out.
     */
    private static String sDeviceId = "";
    private static String sInstallId = "";
    private static String sClientUdid = "";
    private static String sOpenUdid = "";
    /**
     * Volatile so that a value set on one thread is seen by onEvent on another without taking the
     * class lock.
     */
    private static volatile long sUserId;
    private static volatile long sSessionId;
    /**
     * Guarded by the class lock; set by onActivityResume and cleared by the matching
     * onActivityPause.
     */
    private static Activity sResumedActivity;
    private static long sResumeTime;

    /**
     * Loads the ids of this install, creating the client id on first run.
     */
    public static synchronized void init(Context context) {
        // Runs once, because a non-null sContext means the ids are already loaded. A null context
        // leaves everything unset, so a later call can still initialise.
        if (sContext != null || context == null) {
            return;
        }
        // The application context is kept so that the static field does not hold an activity; the
        // given context is used only when it has none.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences prefs = sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        sClientUdid = prefs.getString("clientudid", "");
        // On first run no client id is stored, so a random UUID is made and saved; later runs read
        // the same value back.
        if (StringUtils.isEmpty(sClientUdid)) {
            sClientUdid = UUID.randomUUID().toString();
            prefs.edit().putString("clientudid", sClientUdid).apply();
        }
        sUserId = prefs.getLong("user_id", 0L);
        try {
            // A failure to read ANDROID_ID is only logged; openudid then stays empty and is left
            // out of the id map.
            String androidId = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            sOpenUdid = androidId != null ? androidId : "";
        } catch (Exception e) {
            Logger.w(TAG, "no android id: " + e);
        }
    }

    public static String getDeviceId() {
        return sDeviceId;
    }

    public static String getInstallId() {
        return sInstallId;
    }

    /**
     * The id this install made for itself on first run.
     */
    public static String getClientId() {
        return sClientUdid;
    }

    public static long getUserId() {
        return sUserId;
    }

    /**
     * The signed-in user the following events belong to; 0 when signed out.
     */
    public static void setUserId(long userId) {
        sUserId = userId;
        // Copied to a local so the null check and the write use the same value. Before init the id
        // is kept only in memory and is lost on restart.
        Context context = sContext;
        if (context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong("user_id", userId).apply();
        }
    }

    /**
     * The version name of the app, or null before AppLogManager has been given the app.
     */
    public static String getAppVersion() {
        AppContext app = AppLogManager.sAppContext;
        return app != null ? app.getVersionName() : null;
    }

    /**
     * The version code of the app, or fallback before AppLogManager has been given the app.
     */
    public static int getVersionCode(int fallback) {
        AppContext app = AppLogManager.sAppContext;
        return app != null ? app.getVersionCode() : fallback;
    }

    /**
     * The server's switch (1 on) for the given push service; off until the server has sent it.
     */
    public static int getPushServiceSwitch(int service) {
        return 0;
    }

    /**
     * The server's switch (1 on) for push messages from the given source; off until the server
     * has sent it.
     */
    public static int getPushSwitch(int messageFrom) {
        return 0;
    }

    /**
     * The port the server asks the push process to watch HTTP on; 0 (none) until it has sent one.
     */
    public static int getHttpMonitorPort() {
        return 0;
    }

    /**
     * Puts the ids under install_id, device_id, openudid and clientudid; empty ids are left out.
     */
    public static void fillIdMap(Map<String, String> idMap) {
        // Each id is written only when it is non-empty; for an id not set here, any value already
        // under that key in idMap stays.
        putIfSet(idMap, "install_id", sInstallId);
        putIfSet(idMap, "device_id", sDeviceId);
        putIfSet(idMap, "openudid", sOpenUdid);
        putIfSet(idMap, "clientudid", sClientUdid);
    }

    /**
     * Puts the common request parameters into params.
     */
    public static void putCommonParams(Map<String, String> params) {
        // The common parameters arrive as name-value pairs and are copied into the map; a name
        // that appears twice ends up with its last value.
        List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
        NetErrorUtils.fillCommonParams(nvps, true);
        for (BasicNameValuePair nvp : nvps) {
            params.put(nvp.getName(), nvp.getValue());
        }
    }

    /**
     * The url with the common request parameters appended; addAppType adds the platform fields.
     */
    public static String addCommonParams(String url, boolean addAppType) {
        return NetErrorUtils.appendCommonParams(url, addAppType);
    }

    /**
     * The status code for a failed request; see NetErrorUtils.getErrorCode.
     */
    public static int getErrorCode(Throwable e, String[] outConnectInfo) {
        return NetErrorUtils.getErrorCode(e, outConnectInfo);
    }

    /**
     * True for an empty, "unknown" or all-zero id, which is not worth sending.
     */
    public static boolean isBadId(String id) {
        return NetErrorUtils.isZeroUuid(id);
    }

    /**
     * Begins a new session; the events that follow carry its id.
     */
    public static void onStart() {
        // Every call starts a new session id from the clock; events logged before the first call
        // carry session 0.
        sSessionId = System.currentTimeMillis();
    }

    /**
     * Records a launch of the app.
     */
    public static void onAppLaunch(Context context) {
        init(context);
        // Starts a session only if none exists yet, so a launch after AppLogManager.start keeps
        // that session.
        if (sSessionId == 0L) {
            onStart();
        }
        onEvent(context, "launch", null, null, 0L, 0L, null);
    }

    /**
     * Records an event under tag with its parameters.
     */
    public static void sendEvent(Context context, String tag, JSONObject params) {
        onEvent(context, "event", tag, null, 0L, 0L, params);
    }

    /**
     * Stores one event; the write happens on the log's own thread.
     */
    public static void onEvent(Context context, final String category, final String tag, final String label,
                               final long value, final long extValue, final JSONObject extra) {
        // init runs only once; if no context was ever given, the event is dropped.
        init(context);
        final Context appContext = sContext;
        if (appContext == null) {
            return;
        }
        // User and session are read now, so the stored row keeps the values from call time even if
        // they change before the writer runs.
        final long userId = sUserId;
        final long sessionId = sSessionId;
        // The JSON goes to EventSender at once on the calling thread, while the row is written
        // later. The two timestamps can therefore differ.
        EventSender.getInstance().send(toJson(category, tag, label, value, extValue, extra));
        sWriter.execute(new Runnable() {
            @Override
            public void run() {
                // A failed insert is only logged; the event is then missing from the store, though
                // EventSender already has it.
                try {
                    LogDbHelper.getInstance(appContext).insertEvent(category, tag, label, value, extValue,
                            extra != null ? extra.toString() : null, userId, sessionId);
                } catch (Exception e) {
                    Logger.w(TAG, "insert event failed: " + e);
                }
            }
        });
    }

    /**
     * Notes when a screen came to the front, for the time spent on it.
     */
    public static synchronized void onActivityResume(Activity activity) {
        sResumedActivity = activity;
        sResumeTime = System.currentTimeMillis();
    }

    /**
     * Records the seconds spent on the screen since its resume as a "page" event.
     */
    public static void onActivityPause(Activity activity) {
        long seconds;
        synchronized (AppLog.class) {
            // Only the activity last resumed is timed; a pause for any other activity, or a second
            // pause, records nothing.
            if (activity == null || activity != sResumedActivity) {
                return;
            }
            sResumedActivity = null;
            // Whole seconds, rounded down: resumed at 10000 ms and paused at 14500 ms gives 4500 /
            // 1000 = 4.
            seconds = (System.currentTimeMillis() - sResumeTime) / 1000L;
        }
        // Recorded after leaving the synchronized block, so the class lock is not held while the
        // event is built and sent.
        onEvent(activity, "page", activity.getClass().getSimpleName(), null, seconds, 0L, null);
    }

    private static JSONObject toJson(String category, String tag, String label, long value, long extValue,
                                     JSONObject extra) {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put removes the key for a null value, so a missing tag, label or extra is
            // left out of the JSON rather than stored as null.
            json.put("category", category);
            json.put("tag", tag);
            json.put("label", label);
            json.put("value", value);
            json.put("ext_value", extValue);
            json.put("ext_json", extra);
            // Taken when the event is logged, not when the writer stores it.
            json.put("timestamp", System.currentTimeMillis());
        } catch (JSONException ignored) {
        }
        return json;
    }

    private static void putIfSet(Map<String, String> map, String key, String value) {
        if (!StringUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }
}

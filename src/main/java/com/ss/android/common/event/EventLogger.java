/*
 * A facade over AppLog for analytics. Each onEvent overload fills the missing label, values or
 * extra with null or 0 and funnels into the seven-argument form, which logs the event when debug
 * is on and passes it to AppLog.onEvent. init sets the debug flag and loads AppLog's ids.
 * activityStart and activityStop map to AppLog's resume and pause, so a page event spans from
 * start to stop.
 */
package com.ss.android.common.event;

import android.app.Activity;
import android.content.Context;

import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The app's analytics calls. An event has a tag (what happened, or where), a label (which of its
 * kinds), optionally a value and an extra value (usually the item and a second id) and extra
 * fields; every event is stored by AppLog.
 */
public class EventLogger {
    private static final String TAG = "EventLogger";
    private static final String CATEGORY = "umeng";

    /**
     * Read on every event without a lock; volatile so that a change made by init is seen on other
     * threads.
     */
    private static volatile boolean sDebug;

    /**
     * trackingId names the analytics property the events belong to; with debug on each event is
     * also written to the log.
     */
    public static void init(String appName, Context context, String trackingId, boolean debug) {
        sDebug = debug;
        AppLog.init(context);
        if (debug) {
            Logger.d(TAG, "init " + appName + " " + trackingId);
        }
    }

    public static void activityStart(Activity activity) {
        AppLog.onActivityResume(activity);
    }

    public static void activityStop(Activity activity) {
        AppLog.onActivityPause(activity);
    }

    /**
     * An event without label.
     */
    public static void onEvent(Context context, String event) {
        onEvent(context, event, null, 0L, 0L, null);
    }

    public static void onEvent(Context context, String tag, String label) {
        onEvent(context, tag, label, 0L, 0L, null);
    }

    public static void onEvent(Context context, String tag, String label, long value, long extValue) {
        onEvent(context, tag, label, value, extValue, null);
    }

    public static void onEvent(Context context, String tag, String label, long value, long extValue,
                               JSONObject extra) {
        // Plain events go under the default category; the seven-argument overload chooses another.
        onEvent(context, CATEGORY, tag, label, value, extValue, extra);
    }

    /**
     * An event filed under its own category rather than the default one.
     */
    public static void onEvent(Context context, String category, String tag, String label, long value,
                               long extValue, JSONObject extra) {
        if (sDebug) {
            Logger.d(TAG, category + " " + tag + " " + label + " " + value + " " + extValue + " " + extra);
        }
        AppLog.onEvent(context, category, tag, label, value, extValue, extra);
    }

    /**
     * An event whose parameters come as a map; they are stored as the extra fields.
     */
    public static void onEvent(Context context, String event, Map<String, String> params, long value) {
        // A null map means no extra fields, while an empty map gives an empty JSON object.
        JSONObject extra = null;
        if (params != null) {
            extra = new JSONObject();
            for (Map.Entry<String, String> param : params.entrySet()) {
                try {
                    // A null value drops the key, and an entry whose put fails is skipped rather
                    // than ending the loop.
                    extra.put(param.getKey(), param.getValue());
                } catch (JSONException ignored) {
                }
            }
        }
        // The map's event name becomes the tag; no label and no extra value are sent.
        onEvent(context, event, null, value, 0L, extra);
    }
}

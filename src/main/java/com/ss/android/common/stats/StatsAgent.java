/*
 * A process-wide instance keeps the last recorded day in private shared preferences and compares
 * the local date at each onResume against it. init stores how the process started, and that choice
 * is sent with the day's event, so init should run before the first onResume.
 */
package com.ss.android.common.stats;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.common.applog.AppLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts the days the app is used: the first screen shown on a new calendar day records an
 * "active_day" event, with whether the process was started by opening a screen.
 */
public class StatsAgent {
    private static final String PREFS = "stats_agent";
    private static StatsAgent sInstance;

    private final SharedPreferences prefs;
    private boolean startedFromActivity;

    public static synchronized StatsAgent getInstance(Context context) {
        if (sInstance == null) {
            // Holds the application context when there is one, so the singleton keeps no activity
            // alive.
            sInstance = new StatsAgent(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    private StatsAgent(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized void init(boolean fromActivity) {
        startedFromActivity = fromActivity;
    }

    public static void onResume(Activity activity) {
        getInstance(activity).recordDay(activity);
    }

    private synchronized void recordDay(Activity activity) {
        // Formatted in the default time zone with Locale.US, so the stored string compares the
        // same whatever the user's language.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        if (today.equals(prefs.getString("last_active_day", null))) {
            return;
        }
        // Saved before the event is logged, so later resumes that day return early; if init was
        // never called, the event reads background.
        prefs.edit().putString("last_active_day", today).apply();
        AppLog.onEvent(activity, "stats", "active_day", startedFromActivity ? "activity" : "background", 0L, 0L, null);
    }
}

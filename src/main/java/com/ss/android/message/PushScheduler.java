/*
 * Keeps one process-wide scheduler that callers install with setInstance, with an initialized flag
 * that tryInit sets. notifyOnStart and notifyOnPause record the app's start and pause times in
 * multi-process preferences. notifyOnStart then starts the service built by PushIntents, and it
 * logs a failure there instead of throwing.
 */
package com.ss.android.message;

import android.content.Context;

import com.ss.android.common.MessageConfig;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.MultiProcessSharedProvider;

/**
 * The push side's state: its message configuration, whether it is initialized, and when the app
 * was last started and paused. Starting the app starts NotifyService.
 */
public class PushScheduler {
    /**
     * Null until setInstance runs. It is volatile so that a scheduler set on one thread is seen by
     * getInstance on other threads.
     */
    private static volatile PushScheduler instance;

    private final MessageConfig config;
    private volatile boolean initialized = false;

    public PushScheduler(MessageConfig config) {
        this.config = config;
    }

    public static void setInstance(PushScheduler scheduler) {
        instance = scheduler;
    }

    public static PushScheduler getInstance() {
        return instance;
    }


    public void tryInit(Context context) {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The app came to the front; startType tells how it was started.
     */
    public static void notifyOnStart(Context context, int startType) {
        MultiProcessSharedProvider.Editor editor = MultiProcessSharedProvider.getPreferences(context).edit();
        editor.putLong("app_start_time", System.currentTimeMillis());
        // startType is an int widened to long here, so readers must fetch it as a long.
        editor.putLong("app_start_type", startType);
        editor.apply();
        try {
            // Any exception from starting the service is caught and logged, so notifyOnStart never
            // throws because of it, and the preference write above still stands.
            context.startService(PushIntents.createServiceIntent(context));
        } catch (Exception e) {
            Logger.w("PushService", "start NotifyService failed: " + e);
        }
    }

    public static void notifyOnPause(Context context) {
        MultiProcessSharedProvider.Editor editor = MultiProcessSharedProvider.getPreferences(context).edit();
        editor.putLong("app_pause_time", System.currentTimeMillis());
        editor.apply();
    }
}

/*
 * A lazily created process singleton that starts the app log at most once and publishes the app's
 * details for it. start loads AppLog's ids and opens the first session under the instance lock.
 * setAppContext stores the app in a volatile static that AppLog's version helpers read, and passes
 * it to NetErrorUtils for the common parameters.
 */
package com.ss.android.common.applog;

import android.content.Context;

import com.ss.android.common.AppContext;

/**
 * Brings the app log up once per process: it is started, then told about the app so that the
 * common request parameters can be filled.
 */
public class AppLogManager {
    private static AppLogManager sInstance;

    static volatile AppContext sAppContext;

    private final Context context;
    private boolean started;

    public static synchronized AppLogManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppLogManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    private AppLogManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    /**
     * Loads the ids and begins the first session.
     */
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        AppLog.init(context);
        AppLog.onStart();
    }

    public void setAppContext(AppContext appContext) {
        sAppContext = appContext;
        NetErrorUtils.setAppConfig(appContext);
    }
}

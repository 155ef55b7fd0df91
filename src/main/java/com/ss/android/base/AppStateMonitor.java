/*
 * Creates one shared instance lazily, and the synchronized getter keeps two threads from each
 * building their own. onResume stores the wall-clock time in milliseconds.
 */
package com.ss.android.base;

/**
 * Keeps when the app last came to the front; AppConfig reports each tracked resume.
 */
public class AppStateMonitor {

    private static AppStateMonitor instance;

    private long lastResumeTime;

    public static synchronized AppStateMonitor getInstance() {
        if (instance == null) {
            instance = new AppStateMonitor();
        }
        return instance;
    }

    public void onResume() {
        lastResumeTime = System.currentTimeMillis();
    }
}

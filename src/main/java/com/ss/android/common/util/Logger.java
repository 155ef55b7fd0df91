/*
 * Every level check asks Log.isLoggable about the fixed "Logger" tag, not the caller's tag, so one
 * switch governs all low-level output whatever tag each line carries.
 */
package com.ss.android.common.util;

import android.util.Log;

/**
 * Log facade. Verbose, debug and info lines are written only when debug logging is on for the
 * "Logger" tag (adb shell setprop log.tag.Logger DEBUG); warnings and errors always are.
 */
public class Logger {
    private static final String TAG = "Logger";

    public static boolean debug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void v(String tag, String msg) {
        if (debug()) {
            // String.valueOf writes a null message as "null" instead of passing null to Log.
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (debug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (debug()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}

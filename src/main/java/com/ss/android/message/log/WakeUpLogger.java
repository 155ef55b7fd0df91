/*
 * Forwards a push wake-up event to EventLogger, and drops it silently when context is null.
 */
package com.ss.android.message.log;

import android.content.Context;

import com.ss.android.common.event.EventLogger;

/**
 * Logs the wake-up events of the push side.
 */
public class WakeUpLogger {

    public static void onEvent(Context context, String category, String label) {
        if (context != null) {
            EventLogger.onEvent(context, category, label);
        }
    }
}

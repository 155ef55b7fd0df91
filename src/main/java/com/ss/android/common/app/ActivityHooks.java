/*
 * A static slot: getCallback returns whatever is stored, so each caller must check for null before
 * running it.
 */
package com.ss.android.common.app;

import android.app.Activity;

/**
 * Holds the optional callback that an activity runs at the start of its onCreate. Null when
 * none is installed.
 */
public class ActivityHooks {

    public interface Callback {
        void onActivityCreate(Activity activity);
    }

    private static Callback callback;

    public static Callback getCallback() {
        return callback;
    }
}

/*
 * Sets an activity's requested screen orientation, passing the value unchanged to the platform
 * call.
 */
package com.ss.android.common.util;

import android.app.Activity;

public class ActivityUtils {

    /**
     * Fixes the activity's screen orientation to one of the ActivityInfo.SCREEN_ORIENTATION_
     * values.
     */
    public static void applyScreenFlag(Activity activity, int screenOrientation) {
        activity.setRequestedOrientation(screenOrientation);
    }
}

/*
 * Keeps two process-wide listener lists and fans activity events out to them. The add methods
 * register each listener once, and the package-private dispatch methods walk the lists in
 * registration order. Resume and pause go to every lifecycle listener, but a result goes to result
 * listeners only until one of them reports it handled. The lists are plain ArrayLists shared by
 * all callers, with no lock around them.
 */
package com.ss.android.common.app;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide listeners for the resume, pause and result events of every ActivityInterface.
 * Listeners are added once, on the main thread, and are kept for the life of the process.
 */
public class LifecycleDispatcher {

    public interface ActivityLifecycleListener {
        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);
    }

    public interface ActivityResultListener {
        /**
         * Returns true when the result was handled; later listeners then do not see it.
         */
        boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }

    private static final List<ActivityLifecycleListener> lifecycleListeners =
            new ArrayList<ActivityLifecycleListener>();
    private static final List<ActivityResultListener> resultListeners =
            new ArrayList<ActivityResultListener>();

    public static void addActivityLifecycleListener(ActivityLifecycleListener listener) {
        // A null listener, or one already registered (by equals), is ignored, so adding the same
        // listener twice does not deliver its events twice.
        if (listener != null && !lifecycleListeners.contains(listener)) {
            lifecycleListeners.add(listener);
        }
    }

    public static void addActivityResultListener(ActivityResultListener listener) {
        if (listener != null && !resultListeners.contains(listener)) {
            resultListeners.add(listener);
        }
    }

    static void dispatchActivityResumed(Activity activity) {
        for (ActivityLifecycleListener listener : lifecycleListeners) {
            listener.onActivityResumed(activity);
        }
    }

    static void dispatchActivityPaused(Activity activity) {
        for (ActivityLifecycleListener listener : lifecycleListeners) {
            listener.onActivityPaused(activity);
        }
    }

    static void dispatchActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityResultListener listener : resultListeners) {
            // The first listener that returns true ends the walk; e.g. with listeners A, B and C,
            // where B returns true, C never sees the result.
            if (listener.onActivityResult(activity, requestCode, resultCode, data)) {
                return;
            }
        }
    }
}

/*
 * Uses reflection to clear the input method manager's view fields that still point into a given
 * activity, so the manager no longer holds that activity's views. fix does nothing while
 * setEnabled(false) is in effect or when the activity is null. Each field is handled on its own,
 * so a field missing on a system is skipped and the rest are still cleared.
 */
package com.ss.android.newmedia.app;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * Works around the input method manager keeping a destroyed activity's views: once enabled, fix
 * clears its references to views of that activity.
 */
public class ImmLeakFixer {
    /**
     * Volatile, so a value set by setEnabled on one thread is seen by fix on another.
     */
    private static volatile boolean enabled = true;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void fix(Activity activity) {
        if (!enabled || activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        for (String name : new String[] {"mCurRootView", "mServedView", "mNextServedView"}) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(imm);
                // Only a view whose context is this very activity is cleared; views of other
                // activities stay.
                if (value instanceof View && ((View) value).getContext() == activity) {
                    field.set(imm, null);
                }
            } catch (Throwable e) {
                // the field is not there on this system
            }
        }
    }
}

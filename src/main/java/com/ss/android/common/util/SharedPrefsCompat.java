/*
 * Wraps Editor.apply so callers commit preferences without waiting for the disk write.
 */
package com.ss.android.common.util;

import android.content.SharedPreferences;

public class SharedPrefsCompat {

    /**
     * Writes the editor's changes to disk in the background; the in-memory preferences change at
     * once.
     */
    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}

/*
 * Wraps one named SharedPreferences file opened in multi-process mode, so reads pick up what other
 * processes wrote. Preferences only reads, and its edit hands out an Editor whose put calls chain
 * and write nothing until apply.
 */
package com.ss.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences shared by the app's processes: every read goes back to the file, so a value one
 * process writes is seen by the others.
 */
public class MultiProcessSharedProvider {
    private static final String NAME = "multi_process_prefs";

    public static Preferences getPreferences(Context context) {
        // A new wrapper on each call; MODE_MULTI_PROCESS makes the system check the file on disk
        // for changes even when the preferences are already loaded.
        return new Preferences(context.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS));
    }

    public static class Preferences {
        private final SharedPreferences prefs;

        Preferences(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public String getString(String key, String defaultValue) {
            return prefs.getString(key, defaultValue);
        }

        public long getLong(String key, long defaultValue) {
            return prefs.getLong(key, defaultValue);
        }

        public Editor edit() {
            return new Editor(prefs.edit());
        }
    }

    public static class Editor {
        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        /**
         * Returns the same Editor, so puts can be chained before apply.
         */
        public Editor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        public Editor putLong(String key, long value) {
            editor.putLong(key, value);
            return this;
        }

        /**
         * Writes synchronously, so that another process reading right after sees the values.
         */
        public void apply() {
            editor.commit();
        }
    }
}

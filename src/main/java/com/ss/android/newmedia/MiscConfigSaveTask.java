/*
 * Writes the "misc_config" preferences on a background thread: the callback fills an editor, and
 * SharedPrefsCompat.apply applies it. The task locks the same interned literal as
 * MiscConfigLoadTask, so saves and loads in this process run one at a time.
 */
package com.ss.android.newmedia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ss.android.common.util.SharedPrefsCompat;

final class MiscConfigSaveTask extends AsyncTask<Void, Void, Void> {
    
    final Context context;
    
    final AppConfig.PrefsEditCallback saveCallback;
    
    MiscConfigSaveTask(Context context, AppConfig.PrefsEditCallback saveCallback) {
        this.context = context;
        this.saveCallback = saveCallback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        synchronized ("misc_config") {
            final SharedPreferences.Editor editor = context.getSharedPreferences(
                    "misc_config", Context.MODE_PRIVATE).edit();
            if (saveCallback != null)
                saveCallback.onEditorReady(editor);
            // Runs even with a null callback, in which case it applies an editor with no changes.
            SharedPrefsCompat.apply(editor);
        }
        return null;
    }

}

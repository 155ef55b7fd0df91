/*
 * Reads the "misc_config" preferences on a background thread and hands them to the load callback.
 * The lock is the interned string literal "misc_config", the same object MiscConfigSaveTask locks
 * on, so a load never overlaps a save in this process.
 */
package com.ss.android.newmedia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

final class MiscConfigLoadTask extends AsyncTask<Void, Void, Void> {
    
    final Context context;
    
    final AppConfig.PrefsLoadCallback readCallback;
    
    MiscConfigLoadTask(Context context, AppConfig.PrefsLoadCallback loadCallback) {
        this.context = context;
        this.readCallback = loadCallback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        synchronized ("misc_config") {
        final SharedPreferences sp = context.getSharedPreferences("misc_config",
                Context.MODE_PRIVATE);
            if (readCallback != null)
                readCallback.onPrefsLoaded(sp);
        }
        return null;
    }

}

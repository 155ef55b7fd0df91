/*
 * Extends the shared app data with an activity class to launch: getAppData returns the
 * process-wide instance and throws when it is unset or of another type, and newLaunchIntent builds
 * an intent to that class.
 */
package com.ss.android.essay.base.app;

import android.content.Intent;

import com.ss.android.common.AppContext;
import com.ss.android.newmedia.AppConfig;

public class IntentAppData extends AppData {
    
    private Class<?> activityClass;
    
    public IntentAppData(AppContext config, String appId, String appName, Class<?> activityClass) {
        super(config, appId, appName);
        this.activityClass = activityClass;
    }
    
    public static IntentAppData getAppData() {
        AppConfig appData = AppData.sInstance;
        if (!(appData instanceof IntentAppData)) {
            throw new IllegalStateException("AppData not init or invalid");
        }
        return (IntentAppData) appData;
    }
    
    public Intent newLaunchIntent() {
        Intent intent = new Intent(context, activityClass);
        // Clear-top reuses a running instance of the activity and finishes any activities above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

}

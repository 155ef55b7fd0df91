/*
 * A worker thread whose run calls AppData.fetchAppSettings with the stored context, away from the
 * thread that starts it.
 */
package com.ss.android.essay.base.app;

import android.content.Context;

class AppInitThread extends Thread {
    final AppData appManager;
    final Context context;
    
    AppInitThread(AppData appData, Context ctx) {
        super();
        appManager = appData;
        context = ctx;
    }
    
    @Override
    public void run() {
        appManager.fetchAppSettings(context);
    }
}

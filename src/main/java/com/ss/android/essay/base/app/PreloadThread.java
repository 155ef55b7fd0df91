/*
 * A worker thread whose run passes the given list to AppData.deleteEssays, away from the thread
 * that starts it.
 */
package com.ss.android.essay.base.app;

import java.util.List;

class PreloadThread extends Thread {
    final AppData appManager;
    final List items;
    
    PreloadThread(AppData appData, List essays) {
        super();
        appManager = appData;
        items = essays;
    }
    
    @Override
    public void run() {
        appManager.deleteEssays(items);
    }
}

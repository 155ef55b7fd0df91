package com.ss.android.essay.base.app;

/**
 * Runnable that calls saveUgcPlaceholders(key, value) when it is run, so the call can be posted
 * for later.
 */
class DeferredCallTask implements Runnable {
    final AppData appManager;
    final String key;
    final String value;
    
    DeferredCallTask(AppData appData, String option, String url) {
        appManager = appData;
        key = option;
        value = url;
    }
    
    @Override
    public void run() {
        appManager.saveUgcPlaceholders(key, value);
    }
}

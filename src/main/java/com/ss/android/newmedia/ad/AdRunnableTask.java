/*
 * Runs AdManager.fetchSplashAd as an AbsApiThread job whose tag and priority the caller picks.
 */
package com.ss.android.newmedia.ad;

import com.ss.android.common.AbsApiThread;
import com.ss.android.common.ApiThread;

/**
 * Defers owner.fetchSplashAd to run(); index and paused are fixed at construction.
 */
class AdRunnableTask extends AbsApiThread {

    final AdManager owner;
    final int index;
    final boolean paused;

    AdRunnableTask(AdManager owner, String tag, ApiThread.Priority priority, int index, boolean paused) {
        super(tag, priority);
        this.owner = owner;
        this.index = index;
        this.paused = paused;
    }

    @Override
    public void run() {
        owner.fetchSplashAd(index, paused);
    }
    
}

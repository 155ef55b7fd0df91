/*
 * Runnable that only calls hideNotify on the fragment passed in, so whoever schedules it decides
 * when that happens.
 */
package com.ss.android.essay.base.message;

class DelayedRefreshRunnable implements Runnable {

    final BaseMessageListFragment fragment;

    DelayedRefreshRunnable(BaseMessageListFragment baseMessageListFragment) {
        fragment = baseMessageListFragment;
    }

    @Override
    public void run() {
        fragment.hideNotify();
    }
}

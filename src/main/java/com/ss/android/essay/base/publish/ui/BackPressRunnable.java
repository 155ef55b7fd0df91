/*
 * Runnable that runs the publish activity's back-press handling, for code that needs that action
 * as a deferred task.
 */
package com.ss.android.essay.base.publish.ui;

class BackPressRunnable implements Runnable {
    final UgcPublishEssayActivity activity;
    BackPressRunnable(UgcPublishEssayActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.onBackPressed();
    }
}

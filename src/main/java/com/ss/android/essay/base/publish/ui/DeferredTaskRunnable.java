/*
 * Runnable that asks the publish activity to show the soft keyboard when it runs.
 */
package com.ss.android.essay.base.publish.ui;

class DeferredTaskRunnable implements Runnable {
    final UgcPublishEssayActivity activity;
    DeferredTaskRunnable(UgcPublishEssayActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.showKeyboard();
    }
}

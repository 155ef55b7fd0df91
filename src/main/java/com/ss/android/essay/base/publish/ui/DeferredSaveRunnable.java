/*
 * Runnable that shows the secret guide and then sets the publish screen's new flag to false in app
 * settings.
 */
package com.ss.android.essay.base.publish.ui;

class DeferredSaveRunnable implements Runnable {
    final UgcPublishEssayActivity activity;
    DeferredSaveRunnable(UgcPublishEssayActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.showSecretGuide();
        activity.appSettings.setUgcPublishEssayNew(false);
    }
}

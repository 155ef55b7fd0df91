/*
 * Background thread that clears the avatar cache and the image pipeline caches, then sends message
 * 4 to the handler of the controller it was given, so the result is reported on that handler's
 * thread.
 */
package com.ss.android.essay.base.settings.ui;

import com.ss.android.newmedia.AvatarCache;

class ClearCacheThread extends Thread {
    final SettingFragment.ClearCacheController task;

    ClearCacheThread(SettingFragment.ClearCacheController task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The start time sets a floor on the run: a 120 ms clear sleeps a further 500 ms, while a
        // 600 ms clear sends at once.
        long startTime = System.currentTimeMillis();
        (new AvatarCache(this.task.context)).clearCache();
        com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getImagePipeline().clearCaches();
        // when clearing finished quickly, wait another half second before reporting
        if(System.currentTimeMillis() - startTime < 500L) {
            try {
                sleep(500L);
            } catch (InterruptedException e) {
                // The interruption is only printed, so the message below is still sent.
                e.printStackTrace();
            }
        }

        this.task.handler.sendEmptyMessage(4);
    }
}

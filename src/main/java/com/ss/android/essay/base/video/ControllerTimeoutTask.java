/*
 * Delayed task that VideoPlayListener.onPrepared posts. When it runs before any first frame has
 * arrived, it records that the render-first-frame message was not sent.
 */
package com.ss.android.essay.base.video;

import com.ss.android.essay.base.app.AppData;

class ControllerTimeoutTask implements Runnable {

	final VideoPlayListener owner;

    ControllerTimeoutTask(VideoPlayListener listener) {
        owner = listener;
    }

    @Override
    public void run() {
        if (!owner.started)
            AppData.initAdSdkIfNeeded().recordRenderFirstFrameNotSent();
    }

}

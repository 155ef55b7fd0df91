/*
 * Runnable that calls the controller's syncPosition, so postSyncPosition can defer repositioning
 * onto the root view's message queue.
 */
package com.ss.android.essay.base.video;

class SyncPositionTask implements Runnable {
    final VideoPlayController owner;

    SyncPositionTask(VideoPlayController video) {
        owner = video;
    }

    @Override
    public void run() {
        owner.syncPosition();
    }
}

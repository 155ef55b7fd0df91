/*
 * Ties the surface's lifecycle to the controller's player by setting the controller's surfaceReady
 * flag. It starts the current player once a surface exists and releases it when the surface goes
 * away. startPlayback reads that flag to decide whether to start at once or to wait for
 * surfaceCreated.
 */
package com.ss.android.essay.base.video;

import android.view.SurfaceHolder;

import com.ss.android.common.util.Logger;

class SurfaceCallback implements SurfaceHolder.Callback {
    final VideoPlayController owner;

    SurfaceCallback(VideoPlayController video) {
        owner = video;
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
        Logger.d("VideoPlayController", "surfaceChanged called");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.d("VideoPlayController", "surfaceCreated called");
        owner.surfaceReady = true;
        // No player yet means startPlayback has not run; when it does, it sees surfaceReady is
        // true and starts the player itself.
        if (owner.player != null) {
            owner.player.start(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        Logger.d("VideoPlayController", "surfaceDestroyed called");
        owner.surfaceReady = false;
        // The player field stays non-null after this release; only the controller's own release
        // clears it.
        if (owner.player != null) {
            owner.player.release();
        }
    }
}

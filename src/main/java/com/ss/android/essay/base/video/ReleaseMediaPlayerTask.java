/*
 * Runs on the background thread that MediaPlayerWrapper.release starts; it releases the player the
 * wrapper holds when it runs and ignores any exception.
 */
package com.ss.android.essay.base.video;

class ReleaseMediaPlayerTask implements Runnable {
    
    final MediaPlayerWrapper wrapper;
    
    ReleaseMediaPlayerTask(MediaPlayerWrapper owner) {
        wrapper = owner;
    }
    
    @Override
    public void run() {
        try {
            wrapper.mediaPlayer.release();
        } catch (Exception e) {
        }
    }

}

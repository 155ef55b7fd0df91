/*
 * Toggles playback when the play/pause control is clicked, then reads the player's state after the
 * toggle and reports onPlayStart to the click callback if it is now playing, or onPlayPause
 * otherwise.
 */
package com.ss.android.essay.base.video;

import android.view.View;

class PlayPauseClickListener implements View.OnClickListener {
    
    final VideoControllerView controller;

    PlayPauseClickListener(VideoControllerView owner) {
        controller = owner;
    }

    @Override
    public void onClick(View v) {
        controller.togglePlayPause();
        boolean isPlaying = controller.playerController.isPlaying();
        
        if (controller.clickCallback != null) {
            if (isPlaying) {
                controller.clickCallback.onPlayStart();
            } else {
                controller.clickCallback.onPlayPause();
            }
        }
    }

}

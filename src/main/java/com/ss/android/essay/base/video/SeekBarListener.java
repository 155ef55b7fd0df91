/*
 * Turns seek bar drags into player seeks: while dragging, the position label shows the time under
 * the thumb, and when the touch ends, the last dragged progress is scaled to milliseconds and sent
 * to the player. The controller's seeking flag is true for the length of the drag, and message
 * code 2 is removed from the controller's handler when the drag begins.
 */
package com.ss.android.essay.base.video;

import android.widget.SeekBar;

import com.ss.android.common.util.Logger;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final VideoControllerView controller;
    private int seekProgress;
    
    SeekBarListener(VideoControllerView owner) {
        controller = owner;
        seekProgress = 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Logger.d("VideoControllerView", "onProgressChanged called progress " 
                + progress + " fromUser " + fromUser);
        if (fromUser) {
            seekProgress = progress;
            // scales against the player's duration, as updateTimeline does, e.g. progress 50 of
            // max 100 with a duration of 8000 ms shows 4000 ms; a max of 0 would throw
            // ArithmeticException.
            int scalePos = seekProgress * controller.playerController.getDuration() / seekBar.getMax();
            controller.playPositionView.setText(VideoControllerView.formatTime(scalePos));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Logger.d("VideoControllerView", "onStartTrackingTouch called ");
        controller.seeking = true;
        // Seeded with the bar's progress, so a touch that ends without moving seeks to where the
        // bar already was.
        seekProgress = seekBar.getProgress();
        controller.handler.removeMessages(2);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Logger.d("VideoControllerView", "onStopTrackingTouch called seek progress " 
                + seekProgress);
        controller.seeking = false;
        // Multiplies before dividing, so a duration of 8000 ms at progress 25 of max 100 gives
        // 2000 ms; dividing first would truncate to 0.
        int scalePos = controller.playerController.getDuration() * seekProgress / seekBar.getMax();
        controller.playerController.seekTo(scalePos);
        seekProgress = 0;
    }

}

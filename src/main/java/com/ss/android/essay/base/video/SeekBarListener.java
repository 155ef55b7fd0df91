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
            int curPos = controller.playerController.getCurrentPosition();
            // a position of 0 is treated as unknown and the duration is used instead.
            if (curPos == 0) {
                curPos = controller.duration;
            }
            // scales against the current position, e.g. progress 50 of max 100 at 8000 ms shows
            // 4000 ms; a max of 0 would throw ArithmeticException.
            int scalePos = seekProgress * curPos / seekBar.getMax();
            controller.playPositionView.setText(VideoControllerView.formatTime(scalePos));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Logger.d("VideoControllerView", "onStartTrackingTouch called ");
        // while the thumb is dragged, the controller's queued message 2 is dropped.
        controller.seeking = true;
        controller.handler.removeMessages(2);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Logger.d("VideoControllerView", "onStopTrackingTouch called seek progress " 
                + seekProgress);
        controller.seeking = false;
        int curPos = controller.playerController.getCurrentPosition();
        if (curPos == 0) {
            curPos = controller.duration;
        }
        // uses the same scaling as onProgressChanged, so the seek lands on the time the label
        // showed.
        int scalePos = curPos * seekProgress / seekBar.getMax();
        controller.playerController.seekTo(scalePos);
        seekProgress = 0;
    }

}

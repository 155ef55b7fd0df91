package com.ss.android.essay.base.video;

import android.view.View;

import com.ss.android.essay.base.R;

class FullScreenClickListener implements View.OnClickListener {

    final VideoControllerView controller;
    
    FullScreenClickListener(VideoControllerView owner) {
        controller = owner;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // full_screen reports pause when already in full screen and start otherwise;
        // exit_full_screen always reports pause.
        if (R.id.full_screen == id) {
            if (controller.playerController.isFullScreen()) {
                controller.notifyPlayPause();
            } else {
                controller.notifyPlayStart();
            }
        } else if (R.id.exit_full_screen == id) {
            controller.notifyPlayPause();
        }
    }
}

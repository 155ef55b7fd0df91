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
        // full_screen asks to exit full screen when already in it and to enter it otherwise;
        // exit_full_screen always asks to exit.
        if (R.id.full_screen == id) {
            if (controller.playerController.isFullScreen()) {
                controller.notifyExitFullScreen();
            } else {
                controller.notifyEnterFullScreen();
            }
        } else if (R.id.exit_full_screen == id) {
            controller.notifyExitFullScreen();
        }
    }
}

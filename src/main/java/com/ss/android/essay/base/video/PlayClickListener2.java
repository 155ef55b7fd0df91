/*
 * Handles taps on the video container. In float mode a tap toggles play or pause and then shows
 * the controls; in any other mode it only toggles the controls' visibility.
 */
package com.ss.android.essay.base.video;

import android.view.View;

class PlayClickListener2 implements View.OnClickListener {
    final VideoPlayController owner;

    PlayClickListener2(VideoPlayController video) {
        owner = video;
    }

    @Override
    public void onClick(View arg0) {
        // Reads the controller's live floatMode flag on each tap, so the same listener acts
        // differently after enterFloatMode or exitFloatMode.
        if (owner.floatMode) {
            if (owner.isPlaying()) {
                owner.pause();
            }else {
                owner.play();
            }
            owner.controllerView.showControls();
        }else {
            owner.controllerView.toggleControls();
        }
    }
}

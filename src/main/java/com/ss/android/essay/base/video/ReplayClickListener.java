/*
 * Handles a tap on a VideoControllerView's replay button by reaching into the controller's
 * videoPlayEndView and clickCallback fields; videoPlayEndView is used without a null check, so it
 * must exist before the click.
 */
package com.ss.android.essay.base.video;

import android.view.View;

class ReplayClickListener implements View.OnClickListener {
    
    final VideoControllerView controller;

    ReplayClickListener(VideoControllerView owner) {
        controller = owner;
    }

    @Override
    public void onClick(View v) {
        // the end-of-play view is hidden even when no callback is set.
        controller.videoPlayEndView.setVisibility(View.GONE);
        if (controller.clickCallback != null) {
            controller.clickCallback.onReplay();
        }
    }

}

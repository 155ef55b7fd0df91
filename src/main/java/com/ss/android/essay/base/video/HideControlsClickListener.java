package com.ss.android.essay.base.video;

import android.view.View;

class HideControlsClickListener implements View.OnClickListener {
    
    final VideoControllerView controller;

    HideControlsClickListener(VideoControllerView owner) {
        controller = owner;
    }

    @Override
    public void onClick(View v) {
        // the end-of-play view is hidden even when no callback is set.
        controller.videoPlayEndView.setVisibility(View.GONE);
        if (controller.clickCallback != null) {
            controller.clickCallback.onShare();
        }
    }

}

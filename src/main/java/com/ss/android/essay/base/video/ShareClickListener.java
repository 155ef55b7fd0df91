package com.ss.android.essay.base.video;

import android.view.View;

class ShareClickListener implements View.OnClickListener {
    final VideoControllerView controller;

    ShareClickListener(VideoControllerView owner) {
        controller = owner;
    }

    @Override
    public void onClick(View v) {
        // the click is forwarded as onShare; without a callback nothing happens.
        if (controller.clickCallback != null) {
            controller.clickCallback.onShare();
        }
    }

}

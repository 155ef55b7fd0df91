package com.ss.android.essay.base.video;

import android.view.View;

class PlayClickListener implements View.OnClickListener {
    final VideoControllerView controller;

    PlayClickListener(VideoControllerView owner) {
        controller = owner;
    }

    @Override
    public void onClick(View v) {
        // the click is forwarded as onWeixinShare; without a callback nothing happens.
        if (controller.clickCallback != null) {
            controller.clickCallback.onWeixinShare();
        }
    }

}

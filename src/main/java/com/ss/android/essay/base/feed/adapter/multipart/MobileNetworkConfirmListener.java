/*
 * Positive-button handler for the mobile-data dialog: it sets the AppData flag that bindVideo
 * checks and starts playback with the stored muted value. When fullscreen was requested, it also
 * logs the event and enters full screen.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.content.Context;
import android.content.DialogInterface;

import com.ss.android.essay.base.app.AppData;

class MobileNetworkConfirmListener implements DialogInterface.OnClickListener {

    final VideoContentViewHolder holder;
    final Context context;
    final boolean muted;
    final boolean fullscreen;

    MobileNetworkConfirmListener(VideoContentViewHolder holder, Context context,
                                 boolean muted, boolean fullscreen) {
        this.holder = holder;
        this.context = context;
        this.muted = muted;
        this.fullscreen = fullscreen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppData appData = AppData.initAdSdkIfNeeded();
        // Once this flag is set, bindVideo stops showing the mobile-data dialog.
        appData.setTabRedDotShown(true);
        holder.playVideo(context, muted);
        if (fullscreen) {
            holder.trackFullScreen();
            holder.playController.enterFullScreen();
        }
    }

}

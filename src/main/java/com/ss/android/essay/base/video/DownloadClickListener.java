/*
 * Forwards taps on the download button to the controller's download listener, and does nothing
 * when no listener has been set.
 */
package com.ss.android.essay.base.video;

import android.view.View;

class DownloadClickListener implements View.OnClickListener {
    final VideoPlayController owner;

    DownloadClickListener(VideoPlayController video) {
        owner = video;
    }

    @Override
    public void onClick(View arg0) {
        if (owner.downloadListener != null) {
            owner.downloadListener.onDownloadClick();
        }
    }
}

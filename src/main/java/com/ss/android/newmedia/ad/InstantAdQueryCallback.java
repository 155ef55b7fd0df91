/*
 * Receives the instant ad API answer for AdManager. On success it starts an ApiThread running
 * InstantAdDownloadTask to cache the image; on failure it sends message 108 at once, the same code
 * the download task sends when caching fails, so the handler sees one failure path.
 */
package com.ss.android.newmedia.ad;

import com.ss.android.common.util.Logger;
import com.ss.android.common.ApiThread;
import com.ss.android.newmedia.ad.api.InstantAdCallbacks;
import com.ss.android.newmedia.ad.api.InstantAdResult;

class InstantAdQueryCallback implements InstantAdCallbacks.ResultCallback {

    final AdManager owner;

    InstantAdQueryCallback(AdManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean success, InstantAdResult result) {
        if (Logger.debug()) {
            Logger.d("instantAd", "api query end " + success + " " + System.currentTimeMillis());
        }
        
        if (success) {
            final Runnable task = new InstantAdDownloadTask(this, result);
            new ApiThread(task, "instant image download", false).start();
        } else {
            owner.handler.obtainMessage(108).sendToTarget();
        }
    }
}

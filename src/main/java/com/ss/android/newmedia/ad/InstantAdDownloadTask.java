/*
 * Caches the image of an instant ad result and reports the outcome to AdManager's handler: message
 * 107 when owner.ensureImageCached returns true, 108 otherwise, with the result as the message
 * object. It runs on the ApiThread started by InstantAdQueryCallback.
 */
package com.ss.android.newmedia.ad;

import android.os.Message;

import com.ss.android.common.util.Logger;
import com.ss.android.newmedia.AvatarCache;
import com.ss.android.newmedia.ad.api.InstantAdResult;

class InstantAdDownloadTask implements Runnable {

    final InstantAdQueryCallback parent;
    final InstantAdResult adData;

    InstantAdDownloadTask(InstantAdQueryCallback parent, InstantAdResult result) {
        this.parent = parent;
        this.adData = result;
    }
    
    @Override
    public void run() {
        if (Logger.debug()) {
            Logger.d("instantAd", "download ad resource start " + System.currentTimeMillis());
        }
        
        // A new AvatarCache is built on each run from the owner's context.
        AvatarCache imageStore = new AvatarCache(parent.owner.context);
        boolean downloaded = parent.owner.ensureImageCached(imageStore, adData.imageInfo, false);
        
        int msgType = downloaded ? 107 : 108;
        Message msg = parent.owner.handler.obtainMessage(msgType);
        msg.obj = adData;
        parent.owner.handler.sendMessage(msg);
        
        if (Logger.debug()) {
            Logger.d("instantAd", "download ad resource end " + downloaded + " " + System.currentTimeMillis());
        }
    }
}

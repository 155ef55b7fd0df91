/*
 * Prefetches alert images for AlertManager. The loader's work step makes sure each item's image is
 * in the manager's image store, downloading it when it is missing. onLoaded then copies the
 * resulting ready flag onto the matching queue entry, so checkAlert can stop waiting for that
 * image.
 */
package com.ss.android.newmedia;

import com.ss.android.common.load.AsyncLoader;
import com.ss.android.common.util.Logger;
import com.ss.android.newmedia.data.AlertItem;
import com.ss.android.utility.KeyUtils;

import java.util.Collection;

class AlertImageCallback implements AsyncLoader.LoaderProxy<String, AlertItem, Void, Void, AlertItem> {

    final AlertManager manager;

    AlertImageCallback(AlertManager manager) {
        this.manager = manager;
    }

    @Override
    public AlertItem doInBackground(String key, AlertItem info, Void extraData) {
        if (info != null) {
            final String imageUrl = info.getImageUrl();
            // The cache key derived from the URL serves both as the lookup key and as the file
            // name for the download.
            final String filename = KeyUtils.toCacheKey(imageUrl);
            boolean hasCacheFile = manager.imageStore.isCached(filename);
            if (hasCacheFile) {
                info.setImageReady(true);
            } else {
                info.setImageReady(false);
                boolean loaded = false;
                try {
                    // Any throwable leaves loaded false, so the item stays not ready and
                    // checkAlert requests the load again on its next pass.
                    loaded = UrlUtils.downloadImage(manager.context, -1, imageUrl, null, manager.imageStore.getImageDir(filename), null,
                            filename, null, null, manager.requestTracker);
                } catch (Throwable t) {
                    Logger.d("AlertManager", "download alert image error:" + t);
                }
                info.setImageReady(loaded);
            }
        }
        return info;
    }

    @Override
    public void onLoaded(String key, AlertItem info, Void extraData, Collection<Void> metaData,
            AlertItem result) {
        if (info != null) {
            for (AlertItem it : manager.alertQueue) {
                // Matching is by id: the first queue entry with the result's id gets the flag, and
                // if the item has already left the queue nothing changes.
                if (it != null && it.getId() == result.getId()) {
                    it.setImageReady(result.isImageReady());
                    break;
                }
            }
        }

    }

}

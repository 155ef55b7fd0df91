/*
 * Runnable that JsBridge.downloadThumbnail starts on an ApiThread; run saves the image described
 * by imageInfo into the ShareIconManager cache through UrlUtils.saveThumbnail, off the bridge's
 * calling thread.
 */
package com.ss.android.essay.base.web;

import android.content.Context;

import com.ss.android.essay.base.download.ShareIconManager;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.newmedia.data.ImageInfo;

class ThumbnailDownloadTask implements java.lang.Runnable {
    final Context context;
    final ImageInfo imageInfo;
    final ShareIconManager thumbnailCache;
    final JsBridge outer;

    ThumbnailDownloadTask(JsBridge outer,Context context, ImageInfo imageInfo, ShareIconManager thumbnailCache) {
        this.outer = outer;
        this.context = context;
        this.imageInfo = imageInfo;
        this.thumbnailCache = thumbnailCache;
    }

    @Override
    public void run() {
        UrlUtils.saveThumbnail(context, imageInfo, thumbnailCache);
    }
}

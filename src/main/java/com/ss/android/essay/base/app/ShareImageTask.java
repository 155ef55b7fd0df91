/*
 * A background job that keeps the app data, the source path and the target name for one image
 * save.
 */
package com.ss.android.essay.base.app;

import android.content.Context;

import com.ss.android.common.BackgroundTask;
import com.ss.android.newmedia.UrlUtils;

/**
 * Saves the image at imagePath under imageName through UrlUtils.downloadImage on a background task.
 */
class ShareImageTask extends BackgroundTask {
    final AppData appManager;
    final String imagePath;
    final String imageName;
    
    ShareImageTask(AppData appData, String path, String name) {
        super();
        appManager = appData;
        imagePath = path;
        imageName = name;
    }
    
    @Override
    public void run() {
        try {
            // Any Throwable from the download is caught and dropped, so a failed save is silent
            // and never reaches the caller.
            UrlUtils.downloadImage((Context)appManager.context, -1, imagePath, null, imageName, null, "mask.png", null, null, null);
        }
        catch (Throwable ex) {
            
        }
    }
}

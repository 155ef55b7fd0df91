/*
 * Background task that copies each listed asset into the app's private directory and skips files
 * that already exist there. A failure on one file is printed and the loop moves on to the next; a
 * failure to list the assets ends the task.
 */
package com.ss.android.essay.media.music;

import android.content.Context;
import android.content.res.AssetManager;

import com.ss.android.common.BackgroundTask;
import com.ss.android.common.util.FileUtils;

import java.io.File;
import java.io.IOException;

final class BgmAssetCopier extends BackgroundTask {
    final Context context;
    
    BgmAssetCopier(boolean checkOnly,Context context) {
        super(checkOnly);
        this.context = context;
    }
    
    @Override
    public void run() {
        String srcDirName = "";
        String dstDirName = context.getDir("", Context.MODE_PRIVATE).getAbsolutePath();
        AssetManager assets = context.getAssets();
        try {
            String[] bgmFiles = assets.list("");
            if (bgmFiles != null) {
                for (String track : bgmFiles) {
                    try {
                        File dst = new File(dstDirName, track);
                        if (!dst.exists()) {
                            // the tracks lie at the root of the assets when the directory name is blank
                            String src = srcDirName.length() > 0 ? srcDirName + File.separator + track : track;
                            FileUtils.writeToFile(assets.open(src), dstDirName, track);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }
}

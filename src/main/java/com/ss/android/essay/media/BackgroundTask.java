/*
 * run hands the deletion of the raw recording files to MediaUtil.deleteTempFiles, on whatever
 * thread runs the task.
 */
package com.ss.android.essay.media;

import com.ss.android.essay.media.utils.MediaUtil;

/**
 * Runs after the maker has closed: deletes the raw recording files, which can take tens of
 * megabytes. The published video and its cover are kept.
 */
class BackgroundTask implements Runnable {

    @Override
    public void run() {
        MediaUtil.deleteTempFiles();
    }
}

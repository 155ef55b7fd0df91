/*
 * Runnable that calls getShareIconPath to write the share icon when it is missing, discarding the
 * returned path.
 */
package com.ss.android.essay.base.download;

class ShareIconCopyTask implements Runnable {

    final ShareIconManager owner;

    ShareIconCopyTask(ShareIconManager manager) {
        owner = manager;
    }

    @Override
    public void run() {
        owner.getShareIconPath();
    }
}

/*
 * Callback interface; events arrive as the plain ints listed, each tied to a download id.
 */
package com.ss.android.newmedia.downloads;

import android.content.Context;

/**
 * Told of download events (1 finished, 2 opened, 3 install clicked, 4 installed) and of installed
 * packages.
 */
public interface DownloadEventListener {
    void reportDownloadEvent(long downloadId, int eventType);

    void onPackageAdded(Context context, String packageName);
}

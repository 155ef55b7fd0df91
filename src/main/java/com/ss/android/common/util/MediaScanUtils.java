/*
 * Asks the platform media scanner to index one file, passing no MIME type and no completion
 * callback, so the scan runs unobserved.
 */
package com.ss.android.common.util;

import android.content.Context;
import android.media.MediaScannerConnection;

public class MediaScanUtils {

    /**
     * Has the media scanner index the file, so that galleries show it.
     */
    public static void scanFile(Context context, String path) {
        if (context == null || StringUtils.isEmpty(path)) {
            return;
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}

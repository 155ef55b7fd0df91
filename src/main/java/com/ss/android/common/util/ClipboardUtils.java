/*
 * Copies text to the system clipboard as a labelled plain-text clip, and does nothing when the
 * context or text is null or the clipboard service is unavailable.
 */
package com.ss.android.common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {

    /**
     * Puts text on the clipboard under the given label.
     */
    public static void copyText(Context context, CharSequence label, CharSequence text) {
        if (context == null || text == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        }
    }
}

/*
 * Told by EssayShareController whether the chosen channel's share succeeded.
 */
package com.ss.android.essay.base.share.essay;

public interface ShareResultCallback {
    void onShareResult(boolean success);
}

/*
 * Contract for handlers that share images asynchronously: share returns at once and the outcome
 * arrives later on the given Handler.
 */
package com.ss.android.share.interfaces.sharelet;

import android.os.Handler;

import com.ss.android.share.interfaces.content.ImageShareContent;

/**
 * Shares an image in the background and posts a ShareMessages.SHARE_RESULT message to the handler
 * when done.
 */
public interface ImageShareHandler {

    void share(ImageShareContent content, Handler handler);
}

/*
 * The web-page counterpart of ImageShareHandler: share returns at once and the outcome arrives
 * later as a message.
 */
package com.ss.android.share.interfaces.sharelet;

import android.os.Handler;

import com.ss.android.share.interfaces.content.WebShareContent;

/**
 * Shares a web page in the background and posts a ShareMessages.SHARE_RESULT message to the
 * handler when done.
 */
public interface ShareHandler {

    void share(WebShareContent content, Handler handler);
}

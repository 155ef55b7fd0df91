/*
 * Lets callers share any content through one method without knowing which kinds a target supports.
 * The default share dispatches on both the content's class and the interfaces the target
 * implements.
 */
package com.ss.android.share.interfaces.target;

import android.os.Handler;

import com.ss.android.share.interfaces.content.ImageShareContent;
import com.ss.android.share.interfaces.content.ShareContent;
import com.ss.android.share.interfaces.content.WebShareContent;

/**
 * Sends content to one channel. Which kinds of content a target takes is told by the kinds it
 * implements: BasicShareTarget for images, RepostTarget for web pages.
 */
public interface ShareTarget {

    /**
     * Hands image content to shareImage and web content to shareWebpage, when this target takes
     * that kind. Returns false for content it does not take.
     */
    default boolean share(ShareContent content, Handler handler) {
        // Images are checked first. A null content matches neither test and ends as false.
        if (content instanceof ImageShareContent && this instanceof BasicShareTarget) {
            return ((BasicShareTarget) this).shareImage((ImageShareContent) content, handler);
        }
        if (content instanceof WebShareContent && this instanceof RepostTarget) {
            return ((RepostTarget) this).shareWebpage((WebShareContent) content, handler);
        }
        return false;
    }
}

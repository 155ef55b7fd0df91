package com.ss.android.share.interfaces.target;

import android.os.Handler;

import com.ss.android.share.interfaces.content.WebShareContent;

/**
 * A target that shares web pages.
 */
public interface RepostTarget extends ShareTarget {

    /**
     * Returns whether the page was handed on; false when this target cannot send it.
     */
    boolean shareWebpage(WebShareContent content, Handler handler);
}

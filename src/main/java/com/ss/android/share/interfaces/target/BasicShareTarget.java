package com.ss.android.share.interfaces.target;

import android.os.Handler;

import com.ss.android.share.interfaces.content.ImageShareContent;

/**
 * A target that shares images.
 */
public interface BasicShareTarget extends ShareTarget {

    /**
     * Returns whether the image was handed on; false when this target cannot send it.
     */
    boolean shareImage(ImageShareContent content, Handler handler);
}

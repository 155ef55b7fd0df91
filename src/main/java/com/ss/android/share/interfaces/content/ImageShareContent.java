package com.ss.android.share.interfaces.content;

/**
 * An image to share.
 */
public interface ImageShareContent extends ShareContent {

    /**
     * A local file of the image, or an empty string when there is none yet.
     */
    String getImagePath();

    /**
     * Which of the item's images this is, counted from 0.
     */
    int getImageIndex();
}

/*
 * Immutable holder of one url, as built by extractImageUrlList, prefix included.
 */
package com.ss.android.newmedia.data;

/**
 * One entry of an image's url list.
 */
public class ImageUrlItem {
    public final String url;

    public ImageUrlItem(String url) {
        this.url = url;
    }
}

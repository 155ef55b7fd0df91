/*
 * Describes a share from one item: its words, a thumbnail in three forms (bytes, URL and local
 * path), and the ids of its item, group and ad.
 */
package com.ss.android.share.interfaces.content;

/**
 * What is shared: the words, the thumbnail and the item it comes from.
 */
public interface ShareContent {

    String getAppName();

    String getTitle();

    String getText();

    /**
     * The text the sharer adds to a repost.
     */
    String getContent();

    /**
     * The thumbnail as encoded image bytes.
     */
    byte[] getThumbData();

    String getThumbUrl();

    /**
     * A local file of the thumbnail image.
     */
    String getThumbPath();

    boolean isGif();

    long getItemId();

    /**
     * The base content classes return the item id here.
     */
    long getGroupId();

    long getAdId();

    /**
     * The kind of item shared, as the app numbers it.
     */
    int getContentType();
}

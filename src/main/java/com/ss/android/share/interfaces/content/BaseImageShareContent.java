/*
 * Fills in the ImageShareContent defaults for a subclass that supplies the item, text and image
 * path.
 */
package com.ss.android.share.interfaces.content;

/**
 * Image content that is the first image of one item, not an ad, and whose repost starts with its
 * own text.
 */
public abstract class BaseImageShareContent implements ImageShareContent {

    @Override
    public String getContent() {
        return getText();
    }

    /**
     * The item is its own group.
     */
    @Override
    public long getGroupId() {
        return getItemId();
    }

    @Override
    public long getAdId() {
        // 0, so code that treats a positive id as an ad sees none.
        return 0L;
    }

    @Override
    public int getImageIndex() {
        return 0;
    }
}

/*
 * Supplies defaults for everything in WebShareContent except the item, link, texts and thumbnail,
 * which a subclass gives.
 */
package com.ss.android.share.interfaces.content;

/**
 * Web content about one item, from no feed category and no ad unless it says so, whose repost
 * starts with its own text.
 */
public abstract class BaseWebShareContent implements WebShareContent {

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
        return 0L;
    }

    @Override
    public boolean isAd() {
        // Derived from getAdId, so a subclass that returns a positive ad id is an ad without
        // overriding this; with the default 0 it is false.
        return getAdId() > 0L;
    }

    @Override
    public String getCategory() {
        return null;
    }

    @Override
    public int getAggrType() {
        return 0;
    }

    @Override
    public boolean isImageWebpage() {
        return false;
    }
}

/*
 * Adds to ShareContent the link being shared and facts about where the item came from: ad,
 * category and server grouping.
 */
package com.ss.android.share.interfaces.content;

/**
 * A web page to share.
 */
public interface WebShareContent extends ShareContent {

    String getLink();

    boolean isAd();

    /**
     * The feed category the item was shown in.
     */
    String getCategory();

    /**
     * How the server grouped the item, as the server numbers it.
     */
    int getAggrType();

    /**
     * Whether the page shows an image rather than text.
     */
    boolean isImageWebpage();
}

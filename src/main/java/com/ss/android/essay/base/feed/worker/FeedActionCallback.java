/*
 * Gets each finished load with its request, whose fields hold either the page or the error code.
 */
package com.ss.android.essay.base.feed.worker;

/**
 * Receives the answers of FeedLoadTask through a FeedHandler.
 */
public interface FeedActionCallback {

    void onDataLoaded(boolean success, FeedRequest request);
}

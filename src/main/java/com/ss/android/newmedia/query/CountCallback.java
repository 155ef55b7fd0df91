/*
 * Callback for a count query's outcome, using parallel name and count arrays.
 */
package com.ss.android.newmedia.query;

/**
 * Gets update counts: names[i] has counts[i] new items.
 */
public interface CountCallback {
    void onCountsUpdated(boolean success, int errCode, int reqId, String[] names, int[] counts);
}

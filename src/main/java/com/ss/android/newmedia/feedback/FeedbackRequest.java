/*
 * Carries the parameters of one feedback load and, once loaded, its results in newItems and
 * extraItems. The receiver uses sequence to match a response to its request and mode to decide how
 * to merge it.
 */
package com.ss.android.newmedia.feedback;

import java.util.List;

public class FeedbackRequest {
    public final String appKey;
    public final long fromTime;
    public final long lastId;
    public final int category;
    public long sequence;
    public List<FeedbackItem> newItems;
    public List<FeedbackItem> extraItems;
    public int mode;
    public boolean active;

    public FeedbackRequest(String appKey, long fromTime, long lastId, int category) {
        // The short form sets both sequence and mode to -1.
        this(appKey, fromTime, lastId, category, -1, -1);
    }

    public FeedbackRequest(final String appKey, final long fromTime, final long lastId, final int category, final long sequence, final int mode) {
        this.appKey = appKey;
        this.fromTime = fromTime;
        this.lastId = lastId;
        this.category = category;
        this.sequence = sequence;
        this.mode = mode;
        active = true;
    }
}

/*
 * Holds one immutable visit record: an item id, its type value and the visit time in milliseconds,
 * all set once in the constructor.
 */
package com.ss.android.newmedia.app;

/**
 * One visit of an item, by its id and type value, at a time in milliseconds.
 */
public class HistoryRecord {
    public final long itemId;
    public final int itemType;
    public final long time;

    public HistoryRecord(long itemId, int itemType, long time) {
        this.itemId = itemId;
        this.itemType = itemType;
        this.time = time;
    }
}

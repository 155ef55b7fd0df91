/*
 * Holds four values fixed at construction, an item id, an action name, a time and a session id;
 * nothing changes them afterwards.
 */
package com.ss.android.sdk.app;

/**
 * An action on an item that has reached the server through the event log.
 */
public class ActionRecord {
    public final long itemId;
    public final String action;
    public final long time;
    public final long sessionId;

    public ActionRecord(long itemId, String action, long time, long sessionId) {
        this.itemId = itemId;
        this.action = action;
        this.time = time;
        this.sessionId = sessionId;
    }
}

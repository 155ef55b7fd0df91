/*
 * Turns delivered log events into action records. onSessionStart sets the session, and each later
 * onEventSent that names an item and an action saves one record with that session and the current
 * time. A single shared instance holds the session for all callers.
 */
package com.ss.android.sdk.app;

import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.AbsDBHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps a record of each item action once the event log has delivered it, stamped with the
 * session it happened in.
 */
public class ItemActionSyncer {
    private static ItemActionSyncer instance;

    /**
     * Volatile, so a session set on one thread is seen by onEventSent on another.
     */
    private volatile long sessionId;

    public static synchronized ItemActionSyncer getInstance() {
        if (instance == null) {
            instance = new ItemActionSyncer();
        }
        return instance;
    }

    public void onSessionStart(long sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Events that name an item ("value") and an action ("tag") are saved as records; others are
     * ignored.
     */
    public void onEventSent(long id, String category, JSONObject data, AbsDBHelper dbHelper) {
        if (dbHelper == null || data == null) {
            return;
        }
        long itemId = data.optLong("value", 0);
        String action = data.optString("tag", null);
        // Example: {"value": 42, "tag": "share"} saves one record. A missing value reads as 0 and
        // a missing tag as null, and both cases are dropped.
        if (itemId <= 0 || StringUtils.isEmpty(action)) {
            return;
        }
        List<ActionRecord> list = new ArrayList<ActionRecord>();
        list.add(new ActionRecord(itemId, action, System.currentTimeMillis(), sessionId));
        dbHelper.saveActionRecords(list);
    }
}

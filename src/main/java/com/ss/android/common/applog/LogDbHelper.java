/*
 * A process-wide SQLite helper with two tables that are only appended to: event rows written by
 * AppLog's writer thread, and mon_log rows of type and value. Both insert methods are synchronized
 * on the single instance, stamp the row with the time of writing and return the new row id.
 */
package com.ss.android.common.applog;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local store of the log: analytics events and monitor records, each with the time it was
 * written.
 */
public class LogDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "ss_app_log.db";
    private static final int DB_VERSION = 1;

    private static LogDbHelper sInstance;

    public static synchronized LogDbHelper getInstance(Context context) {
        if (sInstance == null) {
            // Always built from the application context, so the static instance never keeps the
            // first caller's activity.
            sInstance = new LogDbHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private LogDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables are made together when the database file is first created; the event columns
        // match insertEvent's arguments plus its write time.
        db.execSQL("CREATE TABLE event (_id INTEGER PRIMARY KEY AUTOINCREMENT, category TEXT, tag TEXT, "
                + "label TEXT, value INTEGER, ext_value INTEGER, ext_json TEXT, user_id INTEGER, "
                + "session_id INTEGER, timestamp INTEGER)");
        db.execSQL("CREATE TABLE mon_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, value TEXT, "
                + "timestamp INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the row id, or -1 when the row could not be written.
     */
    public synchronized long insertMonLog(String type, String value) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("value", value);
        // The time of writing, not the time the caller produced the value.
        values.put("timestamp", System.currentTimeMillis());
        return getWritableDatabase().insert("mon_log", null, values);
    }

    synchronized long insertEvent(String category, String tag, String label, long value, long extValue,
                                  String extJson, long userId, long sessionId) {
        ContentValues values = new ContentValues();
        values.put("category", category);
        values.put("tag", tag);
        values.put("label", label);
        values.put("value", value);
        values.put("ext_value", extValue);
        values.put("ext_json", extJson);
        values.put("user_id", userId);
        values.put("session_id", sessionId);
        values.put("timestamp", System.currentTimeMillis());
        // SQLiteDatabase.insert returns -1 instead of throwing on most failures, so AppLog's catch
        // sees only errors such as the database failing to open.
        return getWritableDatabase().insert("event", null, values);
    }
}

/*
 * Runs an item database whose opening and item mapping a subclass supplies. The constructor opens
 * it and creates four shared tables. Every later call first checks isDbReady, so a failed open
 * turns reads into empty results and writes into no-ops. Item rows are written asynchronously:
 * saveItem tags ContentValues with an operation, saveValues queues them on a single writer thread,
 * and applyOp updates or inserts by item_id. The other methods run on the caller's thread under
 * the helper's lock, which the writer also takes, so they and the queued writes take turns.
 */
package com.ss.android.newmedia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ss.android.common.util.Logger;
import com.ss.android.newmedia.app.HistoryRecord;
import com.ss.android.sdk.ItemType;
import com.ss.android.sdk.MediaItem;
import com.ss.android.sdk.app.ActionRecord;
import com.ss.android.sdk.app.ImpressionGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

/**
 * Base of an app's item database. The subclass opens the database and maps items to rows through
 * a QuerySpec per item type. Writes queued with saveValues run one at a time on a background
 * thread; each carries its operation under "ss_op_key" and is applied by applyOp. The base also
 * keeps the users' item actions, the delivered action records, the history records and the
 * impressions that wait to be sent.
 */
public abstract class AbsDBHelper {
    private static final String TAG = "AbsDBHelper";

    /** Updates an item row by item_id from the given columns. */
    private static final int OP_UPDATE_ITEM = 1;
    /** Updates an item row, inserting it when missing. */
    private static final int OP_SAVE_ITEM = 2;

    /**
     * How one item type is stored: its table, the columns to read and how a row becomes an item.
     */
    public interface QuerySpec<T extends MediaItem> {
        String getTableName();

        String[] getColumns();

        /**
         * Builds an item from a row read with getColumns, as queryPendingActions does for each
         * pending action.
         */
        T fromCursor(Cursor cursor);

        // the table has a user_dislike column
        boolean hasDislike();

        // rows are told apart by tag as well as item_id
        boolean hasTag();
    }

    protected final Context context;
    /**
     * Null when openDatabase threw or returned null; isDbReady covers that case.
     */
    protected SQLiteDatabase db;
    /**
     * Checked by isDbReady and saveValues. Once true, reads return empty results and new writes
     * are dropped.
     */
    protected boolean closed = false;
    /**
     * A single thread, so queued writes are applied one at a time in the order they were
     * submitted.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();

    protected AbsDBHelper(Context context) {
        this.context = context.getApplicationContext();
        // Failures here are only logged, so construction never throws. Tables created before the
        // failure stay in place.
        try {
            db = openDatabase(this.context);
            // One row per item and action. The primary key makes a repeated action replace the
            // older row, as onItemAction relies on.
            db.execSQL("CREATE TABLE IF NOT EXISTS item_action (item_id INTEGER NOT NULL, action INTEGER NOT NULL,"
                    + " timestamp INTEGER NOT NULL, PRIMARY KEY (item_id, action))");
            // No primary key, so a record saved twice is stored twice.
            db.execSQL("CREATE TABLE IF NOT EXISTS action_record (item_id INTEGER NOT NULL, action VARCHAR,"
                    + " time INTEGER NOT NULL, session_id INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS history_record (item_id INTEGER NOT NULL, item_type INTEGER,"
                    + " time INTEGER NOT NULL)");
            // One row per session, key and list type, which insertImpressions merges into.
            db.execSQL("CREATE TABLE IF NOT EXISTS impression (session_id INTEGER NOT NULL, key_name VARCHAR NOT NULL,"
                    + " list_type INTEGER NOT NULL, impression TEXT, PRIMARY KEY (session_id, key_name, list_type))");
        } catch (Exception e) {
            Logger.e(TAG, "open database exception: " + e);
        }
    }

    /**
     * Called once, from the constructor; every method then uses the database it returns.
     */
    protected abstract SQLiteDatabase openDatabase(Context context);

    /**
     * The row values of an item; with sync the row exists and item_id is left out.
     */
    protected abstract ContentValues toValues(MediaItem item, boolean sync);

    /**
     * Stores the items as favourites and returns how many were not favourites before.
     */
    public abstract <T extends MediaItem> int saveFavorList(QuerySpec<T> querySpec, List<T> list);

    /**
     * The base knows no item types, so unless a subclass overrides this, item writes in applyOp do
     * nothing and queryPendingActions returns an empty map.
     */
    protected QuerySpec<?> getItemSpec(ItemType type) {
        return null;
    }

    /**
     * Every read and write checks this. It is false when the open failed, the database is no
     * longer open, or closed is set.
     */
    protected boolean isDbReady() {
        return db != null && db.isOpen() && !closed;
    }

    protected static int toInt(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * Queues a write; values hold the operation under "ss_op_key".
     */
    protected void saveValues(final ContentValues values) {
        // A null values object or a closed helper drops the write without queueing it. The worker
        // later removes keys from values, so callers must not reuse the object.
        if (values == null || closed) {
            return;
        }
        writer.execute(new Runnable() {
            @Override
            public void run() {
                // The key is read and then removed so that it is never written as a column. When
                // the key is missing, op is null and the write is skipped.
                Integer op = values.getAsInteger("ss_op_key");
                values.remove("ss_op_key");
                // Taking the helper's lock keeps this write from running in the middle of a
                // synchronized read or write on another thread.
                synchronized (AbsDBHelper.this) {
                    if (op != null && isDbReady()) {
                        try {
                            // Exceptions from a single write are only logged, so a failing write
                            // does not reach the executor.
                            applyOp(op, values);
                        } catch (Exception e) {
                            Logger.w(TAG, "apply op " + op + " exception: " + e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs a queued write. Item operations carry the item type under "op_item_type" and the item
     * under "item_id".
     */
    protected void applyOp(int operation, ContentValues values) {
        // Only the two item operations are handled here; the base ignores any other operation.
        if (operation != OP_UPDATE_ITEM && operation != OP_SAVE_ITEM) {
            return;
        }
        Integer typeValue = values.getAsInteger("op_item_type");
        // Removed so that the item type is not written as a table column.
        values.remove("op_item_type");
        QuerySpec<?> spec = typeValue != null ? getItemSpec(ItemType.fromValue(typeValue)) : null;
        Long itemId = values.getAsLong("item_id");
        // The write is dropped when there is no spec for the type or no item_id.
        if (spec == null || itemId == null) {
            return;
        }
        String[] whereArgs = new String[] {String.valueOf(itemId)};
        // Example: saving item 42 first updates the rows with item_id 42. If none matched and the
        // op is OP_SAVE_ITEM, the same values, item_id included, are inserted. OP_UPDATE_ITEM
        // never creates a row.
        int updated = db.update(spec.getTableName(), values, "item_id=?", whereArgs);
        if (updated <= 0 && operation == OP_SAVE_ITEM) {
            db.insert(spec.getTableName(), null, values);
        }
    }

    /**
     * Records a user action on an item (digg, bury, repin...) as pending and stores the item's new
     * state.
     */
    public void onItemAction(int action, long time, MediaItem item) {
        // The item's state is only queued for the writer, but the action row below is written at
        // once. The action row can therefore exist before its item row, and queryPendingActions
        // skips actions whose item row is still missing.
        saveItem(item);
        if (item == null || !isDbReady()) {
            return;
        }
        synchronized (this) {
            ContentValues values = new ContentValues();
            values.put("item_id", item.remoteId);
            values.put("action", action);
            values.put("timestamp", time);
            // REPLACE on the (item_id, action) key keeps one pending row per pair, holding the
            // newest timestamp.
            db.insertWithOnConflict("item_action", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * The server's answer to an action: an accepted action is no longer pending. The item's state
     * is stored either way.
     */
    public void onItemActionUpdated(int action, long time, MediaItem item, boolean accepted) {
        // The item is saved even when the action was not accepted; only the removal of the pending
        // row depends on accepted.
        saveItem(item);
        if (item == null || !accepted || !isDbReady()) {
            return;
        }
        synchronized (this) {
            // Matches on item and action only, not on time, so any pending row for the pair is
            // cleared.
            db.delete("item_action", "item_id=? AND action=?",
                    new String[] {String.valueOf(item.remoteId), String.valueOf(action)});
        }
    }

    private void saveItem(MediaItem item) {
        if (item == null) {
            return;
        }
        // sync false keeps item_id in the values, which applyOp needs both to find the row and to
        // insert it.
        ContentValues values = toValues(item, false);
        if (values != null) {
            // Marked OP_SAVE_ITEM so that applyOp inserts the row when it is missing.
            values.put("ss_op_key", OP_SAVE_ITEM);
            values.put("op_item_type", item.type.getValue());
            saveValues(values);
        }
    }

    /**
     * The items with actions the server has not accepted yet, by action. Items no longer stored
     * are left out.
     */
    public synchronized Map<Integer, List<MediaItem>> queryPendingActions() {
        Map<Integer, List<MediaItem>> pending = new HashMap<Integer, List<MediaItem>>();
        // getItemSpec is called with a null type, so one spec is used for every pending item.
        QuerySpec<?> spec = getItemSpec(null);
        if (spec == null || !isDbReady()) {
            return pending;
        }
        Cursor actions = null;
        try {
            // Oldest actions come first, so each action's list keeps the order in which the
            // actions were taken.
            actions = db.query("item_action", new String[] {"item_id", "action"}, null, null, null, null, "timestamp");
            while (actions.moveToNext()) {
                // One lookup per pending action, limited to one row. An action whose item row is
                // missing adds nothing.
                Cursor row = db.query(spec.getTableName(), spec.getColumns(), "item_id=?",
                        new String[] {String.valueOf(actions.getLong(0))}, null, null, null, "1");
                try {
                    if (row.moveToNext()) {
                        // Example: rows (item 5, action 1), (item 6, action 2) and (item 7, action
                        // 1) give {1: [item 5, item 7], 2: [item 6]}.
                        List<MediaItem> items = pending.get(actions.getInt(1));
                        if (items == null) {
                            items = new ArrayList<MediaItem>();
                            pending.put(actions.getInt(1), items);
                        }
                        items.add(spec.fromCursor(row));
                    }
                } finally {
                    row.close();
                }
            }
        } catch (Exception e) {
            // A failure midway is logged, and the map built so far is returned.
            Logger.w(TAG, "queryPendingActions exception: " + e);
        } finally {
            if (actions != null) {
                actions.close();
            }
        }
        return pending;
    }

    /**
     * Records are inserted one by one, not inside a transaction.
     */
    public synchronized void saveActionRecords(List<ActionRecord> list) {
        if (list == null || !isDbReady()) {
            return;
        }
        for (ActionRecord record : list) {
            ContentValues values = new ContentValues();
            values.put("item_id", record.itemId);
            values.put("action", record.action);
            values.put("time", record.time);
            values.put("session_id", record.sessionId);
            db.insert("action_record", null, values);
        }
    }

    /**
     * The newest records of an item, at most count.
     */
    public synchronized List<ActionRecord> queryActionRecords(long itemId, int count) {
        List<ActionRecord> list = new ArrayList<ActionRecord>();
        if (!isDbReady()) {
            return list;
        }
        Cursor cursor = null;
        try {
            // Newest first, at most count rows. Example: with 8 records stored and count 5, the 5
            // newest are returned.
            cursor = db.query("action_record", new String[] {"item_id", "action", "time", "session_id"}, "item_id=?",
                    new String[] {String.valueOf(itemId)}, null, null, "time DESC", String.valueOf(count));
            while (cursor.moveToNext()) {
                // Columns are read by position, in the order listed in the query above.
                list.add(new ActionRecord(cursor.getLong(0), cursor.getString(1), cursor.getLong(2), cursor.getLong(3)));
            }
        } catch (Exception e) {
            Logger.w(TAG, "queryActionRecords exception: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * History records are inserted one by one, not inside a transaction, and repeated records add
     * duplicate rows.
     */
    public synchronized void saveHistoryRecords(List<HistoryRecord> list) {
        if (list == null || !isDbReady()) {
            return;
        }
        for (HistoryRecord record : list) {
            ContentValues values = new ContentValues();
            values.put("item_id", record.itemId);
            values.put("item_type", record.itemType);
            values.put("time", record.time);
            db.insert("history_record", null, values);
        }
    }

    /**
     * The newest history records of an item, at most count.
     */
    public synchronized List<HistoryRecord> queryHistoryRecords(long itemId, int count) {
        List<HistoryRecord> list = new ArrayList<HistoryRecord>();
        if (!isDbReady()) {
            return list;
        }
        Cursor cursor = null;
        try {
            // Like queryActionRecords: newest first, at most count rows.
            cursor = db.query("history_record", new String[] {"item_id", "item_type", "time"}, "item_id=?",
                    new String[] {String.valueOf(itemId)}, null, null, "time DESC", String.valueOf(count));
            while (cursor.moveToNext()) {
                list.add(new HistoryRecord(cursor.getLong(0), cursor.getInt(1), cursor.getLong(2)));
            }
        } catch (Exception e) {
            Logger.w(TAG, "queryHistoryRecords exception: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Stores impression groups; a group already stored for the same session, key and list type
     * gets the new impressions appended.
     */
    public synchronized void insertImpressions(List<ImpressionGroup> groups) {
        if (groups == null || !isDbReady()) {
            return;
        }
        for (ImpressionGroup group : groups) {
            // Groups with no impressions are skipped, so this method never stores an empty group.
            if (!group.hasImpressions()) {
                continue;
            }
            String[] whereArgs = new String[] {String.valueOf(group.sessionId), group.key,
                    String.valueOf(group.listType)};
            JSONArray merged = new JSONArray();
            Cursor cursor = null;
            try {
                // Reads the JSON array already stored for this session, key and list type, if
                // there is one, so the new impressions can be appended to it.
                cursor = db.query("impression", new String[] {"impression"},
                        "session_id=? AND key_name=? AND list_type=?", whereArgs, null, null, null);
                if (cursor.moveToNext()) {
                    merged = new JSONArray(cursor.getString(0));
                }
            } catch (Exception e) {
                Logger.w(TAG, "read impression exception: " + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Example: stored [a, b] and new [c] give [a, b, c], with stored impressions first and
            // new ones after.
            for (int i = 0; i < group.impressions.length(); i++) {
                merged.put(group.impressions.opt(i));
            }
            ContentValues values = new ContentValues();
            values.put("session_id", group.sessionId);
            values.put("key_name", group.key);
            values.put("list_type", group.listType);
            values.put("impression", merged.toString());
            // REPLACE on the (session_id, key_name, list_type) key overwrites the old row with the
            // merged array.
            db.insertWithOnConflict("impression", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Replaces the content of groups with the impression groups stored for the session, and
     * deletes them from the database since they are now on their way.
     */
    public synchronized void loadImpressions(long sessionId, List<ImpressionGroup> groups) {
        if (groups == null || !isDbReady()) {
            return;
        }
        // groups is cleared first, so it ends up empty when nothing is stored for the session.
        groups.clear();
        String[] whereArgs = new String[] {String.valueOf(sessionId)};
        Cursor cursor = null;
        try {
            cursor = db.query("impression", new String[] {"key_name", "list_type", "impression"}, "session_id=?",
                    whereArgs, null, null, null);
            while (cursor.moveToNext()) {
                ImpressionGroup group = new ImpressionGroup();
                group.key = cursor.getString(0);
                group.listType = cursor.getInt(1);
                group.impressions = new JSONArray(cursor.getString(2));
                group.sessionId = sessionId;
                groups.add(group);
            }
            // Rows are deleted only after all of them were read. If reading or parsing throws,
            // nothing is deleted and groups holds the rows read before the failure.
            db.delete("impression", "session_id=?", whereArgs);
        } catch (Exception e) {
            Logger.w(TAG, "loadImpressions exception: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}

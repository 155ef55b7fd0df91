/*
 * Reads and writes the favorite (repin) state of media items in a SQLite table whose name and
 * columns come from a QuerySpec. Reads build a WHERE clause step by step from a tag, a time
 * cursor, a repin filter and optional extra text, sort newest first and map each row through the
 * spec. Writes merge a list of favorites into existing rows inside one transaction. Every query
 * path is synchronized on the helper and yields an empty list or zero when the database isn't
 * ready.
 */
package com.ss.android.newmedia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.MediaItem;

import java.util.ArrayList;
import java.util.List;

public abstract class FavorDbHelper extends AbsDBHelper
{
    protected FavorDbHelper(final Context context) {
        super(context);
    }
    
    /**
     * Favorites only: rows with user_repin > 0, paged by user_repin_time.
     */
    public <T extends MediaItem> List<T> queryItems(final QuerySpec<T> querySpec, final String tag, final long maxTime, final int limit) {
        return queryItemsByRepin(querySpec, tag, maxTime, limit, true);
    }
    
    protected synchronized <T extends MediaItem> List<T> queryItemsByRepin(final QuerySpec<T> querySpec, final String tag, final long maxTime, final int limit, final boolean favorOnly) {
        return queryRecentOrFavor(querySpec, tag, maxTime, limit, favorOnly, null);
    }
    
    /**
     * maxTime works as a paging cursor: only rows strictly older than it are returned, and 0 or
     * less disables it. Example: tag "news", maxTime 1000 and favorOnly true give "tag=? AND
     * user_repin_time < ? AND user_repin > 0" with args {"news","1000"}.
     */
    protected synchronized <T extends MediaItem> List<T> queryRecentOrFavor(final QuerySpec<T> querySpec, final String tag, final long maxTime, final int limit, final boolean favorOnly, final String extraSelection) {
        final ArrayList<T> list = new ArrayList<T>();
        if (this.isDbReady()) {
            Cursor cursor = null;
            try {
                final String table = querySpec.getTableName();
                if (table == null) {
                    return list;
                }
                String timeColumn;
                // Favorites sort and page by when the user repinned, other rows by behot_time.
                if (favorOnly) {
                    timeColumn = "user_repin_time";
                }
                else {
                    timeColumn = "behot_time";
                }
                final String orderBy = timeColumn + " DESC";
                final String limitArg = String.valueOf(limit);
                final StringBuilder sb = new StringBuilder();
                String[] selectionArgs = null;
                if (!StringUtils.isEmpty(tag)) {
                    if (maxTime > 0L) {
                        sb.append("tag=? AND ").append(timeColumn).append(" < ?");
                        selectionArgs = new String[] { tag, String.valueOf(maxTime) };
                    }
                    else {
                        sb.append("tag=?");
                        selectionArgs = new String[] { tag };
                    }
                }
                else if (maxTime > 0L) {
                    sb.append(timeColumn).append(" < ?");
                    selectionArgs = new String[] { String.valueOf(maxTime) };
                }
                if (favorOnly) {
                    if (sb.length() > 0) {
                        sb.append(" AND ");
                    }
                    sb.append("user_repin").append(" > 0");
                }
                // extraSelection is appended as raw SQL with no arguments of its own, so it must
                // not contain ? placeholders; selectionArgs covers only the tag and the time.
                if (!StringUtils.isEmpty(extraSelection)) {
                    if (sb.length() > 0) {
                        sb.append(" AND ");
                    }
                    sb.append(extraSelection);
                }
                // An empty builder passes null, so no WHERE clause is used and every row up to the
                // limit comes back.
                cursor = this.db.query(table, querySpec.getColumns(), (sb.length() > 0) ? sb.toString() : null, selectionArgs, null, null, orderBy, limitArg);
                while (cursor.moveToNext()) {
                    list.add(querySpec.fromCursor(cursor));
                }
            }
            catch (Exception ex) {
                Logger.w("AbsDBHelper", "queryRecentOrFavor exception " + ex);
            }
            finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    }
                    catch (Exception ex2) {}
                }
            }
        }
        return list;
    }
    
    /**
     * Returns how many items became newly favorited: inserted rows plus existing rows not already
     * repinned, leaving out those that a newer stored un-repin overrides.
     */
    @Override
    public synchronized <T extends MediaItem> int saveFavorList(final QuerySpec<T> querySpec, final List<T> list) {
        if (list == null || list.isEmpty()) {
            return 0;
        }
        if (!this.isDbReady()) {
            return 0;
        }
        int count = 0;
        try {
            this.db.beginTransaction();
            // Column order matters: reads use index 0 for the repin flag, 1 for the repin time and
            // 2 for dislike.
            final String[] defaultColumns = { "user_repin", "user_repin_time" };
            String[] columns;
            if (querySpec.hasDislike()) {
                columns = new String[] { "user_repin", "user_repin_time", "user_dislike" };
            }
            else {
                columns = defaultColumns;
            }
            final boolean useTag = querySpec.hasTag();
            final String table = querySpec.getTableName();
            String selection;
            String[] selectionArgs;
            int idArgIndex;
            if (useTag) {
                selection = "tag =? AND item_id =?";
                // The placeholder values are overwritten for each item, and the same array serves
                // both the lookup and the update.
                selectionArgs = new String[] { "", "0" };
                idArgIndex = 1;
            }
            else {
                selection = "item_id =?";
                selectionArgs = new String[] { "0" };
                idArgIndex = 0;
            }
            for (final T mediaItem : list) {
                // Every item is marked pinned before the merge, so an update always writes it as
                // repinned.
                mediaItem.pinned = true;
                if (useTag) {
                    selectionArgs[0] = mediaItem.tag;
                }
                selectionArgs[idArgIndex] = String.valueOf(mediaItem.remoteId);
                final Cursor query = this.db.query(table, columns, selection, selectionArgs, null, null, null, "1");
                boolean exists = false;
                boolean needUpdate = false;
                boolean isNew = true;
                if (query.moveToNext()) {
                    final boolean storedPinned = query.getInt(0) > 0;
                    final long storedTime = query.getLong(1);
                    if (querySpec.hasDislike()) {
                        mediaItem.deleted = (query.getInt(2) > 0);
                    }
                    needUpdate = true;
                    // A newer stored un-repin wins; a newer stored repin time is taken over.
                    if (!storedPinned && storedTime > mediaItem.updateTime) {
                        needUpdate = false;
                        isNew = false;
                    }
                    else if (storedPinned && storedTime > mediaItem.updateTime) {
                        mediaItem.updateTime = storedTime;
                    }
                    // Example: stored pinned at time 500 and item time 300 means the item takes
                    // time 500, the row is updated and the count is unchanged. Stored unpinned at
                    // 500 beats item time 300, and the row is left alone.
                    if (storedPinned) {
                        isNew = false;
                    }
                    exists = true;
                }
                query.close();
                if (isNew) {
                    ++count;
                }
                if (exists) {
                    if (needUpdate) {
                        final ContentValues contentValues = new ContentValues();
                        // Only the repin flag and time are written; other columns of an existing
                        // row keep their stored values.
                        contentValues.put("user_repin", mediaItem.pinned);
                        contentValues.put("user_repin_time", mediaItem.updateTime);
                        this.db.update(table, contentValues, selection, selectionArgs);
                    }
                }
                else {
                    final ContentValues values = this.toValues(mediaItem, false);
                    // A null from toValues skips the insert, but the item has already been counted
                    // as new.
                    if (values != null) {
                        this.db.insert(table, null, values);
                    }
                }
            }
            // Reached only when every item was processed; an exception skips it, so endTransaction
            // rolls back all writes while the count so far is still returned.
            this.db.setTransactionSuccessful();
        }
        catch (Exception ex) {
            Logger.w("AbsDBHelper", "insert favorlist: " + ex);
        }
        finally {
            this.db.endTransaction();
        }
        return count;
    }
}

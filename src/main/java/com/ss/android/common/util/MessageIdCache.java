/*
 * Keeps a bounded list of ids with times, oldest first, so that an id seen before can be
 * recognised. add moves a repeated id to the newest end and drops the oldest entries past
 * capacity; contains and get look entries up by id alone through MessageId.equals. toStorageString
 * and loadFromString turn the list into a JSON array and back in the same order, and loading goes
 * through add. Every public method locks the cache, so threads can share one instance.
 */
package com.ss.android.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Remembers the last few ids seen, each with a time, so that repeats can be recognised; the
 * oldest entry goes when the cache is full. Entries count as the same when their ids match.
 */
public class MessageIdCache {

    /**
     * Equality and hash use only id, so two entries with different times count as one in the
     * list's contains, indexOf and remove.
     */
    public class MessageId {
        public long id;
        public long time;

        @Override
        public boolean equals(Object o) {
            return o instanceof MessageId && ((MessageId) o).id == id;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit id into an int the same way Long.hashCode does.
            return (int) (id ^ (id >>> 32));
        }

        @Override
        public String toString() {
            return "MessageId{id=" + id + ", time=" + time + "}";
        }
    }

    private final int capacity;
    private final LinkedList<MessageId> items = new LinkedList<MessageId>();

    public MessageIdCache(int capacity) {
        this.capacity = capacity;
    }

    public synchronized boolean contains(MessageId item) {
        return items.contains(item);
    }

    /**
     * The stored entry with the item's id, or null.
     */
    public synchronized MessageId get(MessageId item) {
        int index = items.indexOf(item);
        return index >= 0 ? items.get(index) : null;
    }

    /**
     * Stores the item as the newest entry, replacing one with the same id.
     */
    public synchronized void add(MessageId item) {
        if (item == null) {
            return;
        }
        // Removing first means a repeated id ends up once, at the newest end, with the new item's
        // time: with ids 1, 2, 3 stored, adding 1 again gives 2, 3, 1.
        items.remove(item);
        items.addLast(item);
        // With a capacity of 0 or less this loop empties the list, so nothing is kept.
        while (items.size() > capacity) {
            items.removeFirst();
        }
    }

    /**
     * The entries as a JSON array of {"id","time"} objects, oldest first.
     */
    public synchronized String toStorageString() {
        JSONArray array = new JSONArray();
        try {
            for (MessageId item : items) {
                JSONObject obj = new JSONObject();
                obj.put("id", item.id);
                obj.put("time", item.time);
                array.put(obj);
            }
        } catch (JSONException ignored) {
        }
        return array.toString();
    }

    /**
     * Adds the entries of a string made by toStorageString; a malformed string adds nothing.
     */
    public synchronized void loadFromString(String stored) {
        if (StringUtils.isEmpty(stored)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                MessageId item = new MessageId();
                item.id = obj.getLong("id");
                // A missing time reads as 0. A missing id throws and ends the loop, and entries
                // added before that one stay in the cache.
                item.time = obj.optLong("time");
                add(item);
            }
        } catch (JSONException e) {
            Logger.w("MessageIdCache", "bad stored ids: " + e);
        }
    }
}

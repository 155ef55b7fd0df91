/*
 * Holds the paging state of one feed list: loaded items, the behot time range, the cursor, flags
 * for refresh and load, and error and badge data. The copy constructor first resets, then copies
 * only the list, position, flags, time range, category, source and update time. All other fields
 * start from reset or Java defaults.
 */
package com.ss.android.essay.base.feed.data;

import java.util.ArrayList;
import java.util.List;

public class FeedPageState {
    public long minBehotTime;
    public long maxBehotTime;
    public List<FeedItem> items;
    public boolean refreshable;
    public boolean loadable;
    public boolean loading;
    public int position;
    public int category;
    public long lastUpdateTime;
    public boolean hasData;
    public String source;

    public long cursor;

    public int errorCode;

    /** The "new items" count and tip text of the last badge check. */
    public int count;
    public String tips;

    public boolean hasMore;
    public boolean hasMoreLocal;
    public boolean localLoaded;

    public FeedPageState() {
        this(null);
    }

    public FeedPageState(FeedPageState state) {
        // items is still null here, so reset only sets the scalar defaults; the list is made
        // below.
        reset();

        if (state != null) {
            if (state.items != null)
                items = new ArrayList<FeedItem>(state.items);

            position = state.position;
            refreshable = state.refreshable;
            loadable = state.loadable;
            loading = state.loading;
            maxBehotTime = state.maxBehotTime;
            minBehotTime = state.minBehotTime;
            category = state.category;
            source = state.source;
            lastUpdateTime = state.lastUpdateTime;
        } else {
            position = 0;
            refreshable = true;
            loadable = true;
            loading = false;
        }

        if (items == null) {
            items = new ArrayList<FeedItem>();
        }
    }

    /**
     * Clears the list in place rather than replacing it, and leaves maxBehotTime, category, source
     * and lastUpdateTime untouched.
     */
    public void reset() {
        if (items != null) {
            items.clear();
        }

        position = 0;
        refreshable = true;
        loadable = true;
        loading = false;
        errorCode = 0;
        minBehotTime = 0;
        cursor = 0;
        hasData = false;
    }

}

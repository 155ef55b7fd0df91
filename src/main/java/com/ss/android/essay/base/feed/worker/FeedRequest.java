package com.ss.android.essay.base.feed.worker;

import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.newmedia.data.NoticeData;

import java.util.List;

/**
 * One page request of a feed list and, once FeedLoadTask has run, its answer. The first block is
 * set by the caller, the second by the task.
 */
public class FeedRequest {

    public final long requestId;
    /** Read the page from the database instead of the server. */
    public final boolean fromLocal;
    public final int listId;
    /** The user whose list it is; for list 61 the activity id. */
    public final long userId;
    public final int categoryId;
    public final int categoryLevel;
    /** Newer than this (refresh); 0 or less for no bound. */
    public final long minTime;
    /** Older than this (load more); 0 or less for no bound. */
    public final long maxTime;
    public final long maxCursor;
    public final long minCursor;
    public final int count;
    /** The list is loaded from its start, so the last read position may be restored. */
    public final boolean refresh;
    public final boolean loadMore;
    public int mixType;
    public int orderType;
    public long refreshTime;
    /** A local read returns the whole cached list, not one page. */
    public boolean loadAll;

    public List<FeedItem> data;
    public int errorCode;
    public boolean hasMore;
    public boolean fromNetwork;
    /** The newest time of the answered page, the bound of the next refresh. */
    public long cursor;
    /** Index in data of the item read last, or 0. */
    public int restorePosition;
    public NoticeData notice;
    public String notifyText;

    public FeedRequest(long requestId, boolean fromLocal, int listId, long userId, int categoryId,
            int categoryLevel, long minTime, long maxTime, long maxCursor, long minCursor, int count,
            boolean refresh) {
        this.requestId = requestId;
        this.fromLocal = fromLocal;
        this.listId = listId;
        this.userId = userId;
        this.categoryId = categoryId;
        this.categoryLevel = categoryLevel;
        this.minTime = minTime;
        this.maxTime = maxTime;
        this.maxCursor = maxCursor;
        this.minCursor = minCursor;
        this.count = count;
        this.refresh = refresh;
        this.loadMore = maxTime > 0;
    }

    public FeedRequest(long requestId, boolean fromLocal, int listId, int categoryId, int categoryLevel,
            long minTime, long maxTime, int count, boolean refresh) {
        this(requestId, fromLocal, listId, 0, categoryId, categoryLevel, minTime, maxTime, 0, 0, count,
                refresh);
    }

    public FeedRequest(long requestId, boolean fromLocal, int listId, long userId, long minTime,
            long maxTime, int count, boolean refresh) {
        this(requestId, fromLocal, listId, userId, 0, 0, minTime, maxTime, 0, 0, count, refresh);
    }

    public FeedRequest(long requestId, boolean fromLocal, int listId, long userId, long minTime,
            long maxTime, long maxCursor, long minCursor, int count, boolean refresh) {
        this(requestId, fromLocal, listId, userId, 0, 0, minTime, maxTime, maxCursor, minCursor, count,
                refresh);
    }
}

/*
 * Generic paged list loader. startLoad increments mRequestId and starts a ListLoadThread, which
 * calls loadInBackground to run the subclass's loadItems and posts a success or error message with
 * the id to mHandler. handleMsg unpacks that message, and onLoadResult applies it to mItems,
 * mCursor, mHasMore and mTotalCount and then tells every listener. mLoading gates startLoad, so
 * one load runs at a time.
 */
package com.ss.android.sdk.app;

import android.content.Context;
import android.os.Message;

import com.ss.android.common.util.ListenerList;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.newmedia.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import java.io.IOException;
import org.json.JSONException;

public abstract class ListManager<T> implements WeakHandler.HandlerCallback {

    protected final ListenerList<ListManager.ListChangeListener> mListeners;
    protected boolean mLoading;
    protected String mCursor;
    protected long mLastServerTime;
    protected boolean mHasMore;
    protected boolean mRefresh;
    /**
     * Incremented per load; only a result carrying the current id is applied.
     */
    protected int mRequestId;
    protected int mTotalCount;
    protected long mRefreshTime = 0;
    protected final Context mContext;
    protected final List<T> mItems = new ArrayList<T>();
    protected WeakHandler mHandler = new WeakHandler(this);

    public void addListener(final ListManager.ListChangeListener listener) {
        mListeners.add(listener);
    }

    protected ListManager(final Context context) {
        mContext = context.getApplicationContext();
        mListeners = new ListenerList<ListManager.ListChangeListener>();
    }

    /**
     * A refresh passes the saved cursor with offset 0. A load-more passes a null cursor and the
     * current item count as offset, so 20 items held gives offset 20. Calls made while loading are
     * dropped.
     */
    protected void startLoad(final boolean refresh) {
        if (!mLoading) {
            mRefresh = refresh;
            mLoading = true;
            ++mRequestId;
            String cursor = null;
            int offset = 0;
            if (mRefresh) {
                cursor = mCursor;
            } else {
                offset = mItems.size();
            }
            new ListLoadThread(this, "ListManager-Thread", mRequestId, refresh, cursor, offset).start();
        }
    }

    protected abstract boolean loadItems(boolean refresh, String cursor, int offset,
            ListManager.LoadResult<T> result) throws JSONException, IOException;

    /**
     * Hook run on every successful result's items before use; by default it returns them
     * unchanged.
     */
    protected List<T> preprocessItems(final List<T> items) {
        return items;
    }

    /**
     * Returns the part of newItems to append to currentItems. The caller passes it to addAll, so
     * it must not return null.
     */
    protected abstract List<T> mergeItems(List<T> currentItems, List<T> newItems);

    /**
     * Passes the current mLoading, which onLoadResult has already cleared, so listeners see false.
     * Null entries are skipped.
     */
    protected void notifyListeners(final boolean hadChanges, final int reason) {
        if (!mListeners.isEmpty()) {
            for (final ListManager.ListChangeListener listener : mListeners) {
                if (listener == null) {
                    continue;
                }
                listener.onListChanged(mLoading, hadChanges, reason);
            }
        }
    }

    public void refresh() {
        startLoad(true);
    }

    public static interface ListChangeListener {

        void onListChanged(boolean loading, boolean success, int errCode);
    }

    public static class LoadResult<T> {

        public List<T> items;
        public String cursor;
        public boolean hasMore;
        public long serverTime;
        public int total;
        public int errorCode;
        public final int requestId;

        /**
         * errorCode starts at 18, so a failed load that never sets it still reports that code.
         */
        public LoadResult(final int id) {
            errorCode = 18;
            requestId = id;
        }
    }

    protected void onLoadResult(final int requestId, final boolean success,
            final ListManager.LoadResult<T> result) {
        // A result whose id differs from mRequestId is ignored completely, leaving mLoading and
        // the list as they are.
        if (requestId != mRequestId) {
            return;
        }
        mLoading = false;
        boolean hadChanges = true;
        if (success) {
            List items = preprocessItems(result.items);
            // On refresh, a non-empty page replaces the list. An empty page clears the list unless
            // the stored cursor is non-empty and equals the returned one, which counts as no
            // change.
            if (mRefresh) {
                final boolean empty = items == null || items.isEmpty();
                if (!empty) {
                    mItems.clear();
                    mItems.addAll(items);
                    mHasMore = result.hasMore;
                    mCursor = result.cursor;
                    mTotalCount = result.total;
                    // Total is raised to at least the number of items held; total 0 with 15 items
                    // becomes 15.
                    if (mTotalCount < mItems.size()) {
                        mTotalCount = mItems.size();
                    }
                } else if (StringUtils.isEmpty(mCursor) || !mCursor.equals(result.cursor)) {
                    mHasMore = false;
                    mItems.clear();
                    mTotalCount = 0;
                } else {
                    hadChanges = false;
                }
                mRefreshTime = System.currentTimeMillis();
            } else if (result.items == null || result.items.isEmpty()) {
                mHasMore = false;
                if (mTotalCount > mItems.size()) {
                    mTotalCount = mItems.size();
                }
                hadChanges = false;
            } else {
                List newItems = mergeItems(mItems, items);
                mItems.addAll(newItems);
                mHasMore = result.hasMore;
                // A positive server total replaces the stored one; a total of zero or less keeps
                // the old value.
                if (result.total > 0 && result.total != mTotalCount) {
                    mTotalCount = result.total;
                }
                if (mTotalCount < mItems.size()) {
                    mTotalCount = mItems.size();
                }
            }
            mLastServerTime = result.serverTime;
            notifyListeners(hadChanges, 0);
        } else {
            // Error codes of zero or less fall back to 18, so listeners always get a positive code
            // on failure.
            int errCode = result.errorCode;
            if (errCode <= 0) {
                errCode = 18;
            }
            notifyListeners(false, errCode);
        }
    }

    /**
     * Any Throwable from loadItems becomes an error code through UrlUtils.getErrorCode and an
     * error message. The request id travels in arg1 for the staleness check.
     */
    void loadInBackground(final int requestId, final boolean refresh, final String cursor,
            final int offset) {
        boolean success = false;
        final ListManager.LoadResult result = new ListManager.LoadResult<T>(requestId);
        try {
            success = loadItems(refresh, cursor, offset, result);
        } catch (final Throwable t) {
            result.errorCode = UrlUtils.getErrorCode(mContext, t);
        }
        Message msg = null;
        if (success) {
            msg = mHandler.obtainMessage(MESSAGE_LOAD_SUCCESS);
        } else {
            msg = mHandler.obtainMessage(MESSAGE_LOAD_ERROR);
        }
        msg.obj = result;
        msg.arg1 = requestId;
        mHandler.sendMessage(msg);
    }

    /**
     * Returns a new list, so callers cannot change mItems through it.
     */
    public List<T> getItems() {
        return new ArrayList<T>(mItems);
    }

    static final int MESSAGE_LOAD_SUCCESS = 10;
    static final int MESSAGE_LOAD_ERROR = 11;

    /**
     * The request id is read from arg1, not from the LoadResult. Unknown message kinds are
     * ignored.
     */
    @Override
    public void handleMsg(final Message msg) {
        boolean success = false;
        final int requestId = msg.arg1;
        switch (msg.what) {
            case MESSAGE_LOAD_SUCCESS:
                success = true;
                break;
            case MESSAGE_LOAD_ERROR:
                success = false;
                break;
            default:
                return;
        }
        if (msg.obj instanceof ListManager.LoadResult) {
            onLoadResult(requestId, success, (ListManager.LoadResult) msg.obj);
        }
    }
}

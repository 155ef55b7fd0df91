/*
 * Fetches the vote essay feed through FeedLoadTask and keeps the merged result in one list.
 * refresh and loadMore start a request, and handleMsg receives the reply, merges or clears the
 * list, and reports it to the FeedListener with the message's what value as the error code. The
 * loading flag allows one request at a time and is cleared only after the listener is told.
 * requestId keeps stale replies from touching the list.
 */
package com.ss.android.essay.base.votefeed;

import android.content.Context;
import android.os.Message;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.feed.worker.FeedLoadTask;
import com.ss.android.essay.base.feed.worker.FeedRequest;
import com.ss.android.sdk.app.SpipeDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 段子投票项拉取流程
 */
public class VoteEssayFeedLoader implements WeakHandler.HandlerCallback {

    private Context context;
    private FeedListener listener;
    /**
     * Incremented per request; handleMsg applies only a reply whose FeedRequest carries the
     * current value.
     */
    private long requestId = 0;
    private int feedType = -1;
    private SpipeDataManager accountManager = SpipeDataManager.getInstance();
    
    private WeakHandler handler = new WeakHandler(this);
    private List<FeedItem> items = new ArrayList<FeedItem>();

    private boolean loading;
	private AppData appState;

    public interface FeedListener {
        void onFeedChanged(List<FeedItem> items, int errorCode);
    }

    public VoteEssayFeedLoader(Context context) {
        this.context = context;
        appState = AppData.initAdSdkIfNeeded();
    }

    public VoteEssayFeedLoader(Context context, int feedType) {
        this(context);
        this.feedType = feedType;
    }

    public void setListener(FeedListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        loadFeed(0);
    }

    public void loadMore() {
        int len = items.size();
        if (len > 0) {
            loadFeed(items.get(len - 1).getItemId());
        } else {
            loadFeed(0);
        }
    }
    
    private void loadFeed(long categoryId) {
        // A call made while a request is outstanding is dropped, not queued.
        if (loading) {
            return;
        }
        loading = true;
        if (NetworkUtils.isNetworkAvailable(context)) {
            requestId++; 
            FeedRequest request = new FeedRequest(requestId, 
                    false, 51, -1, feedType, 
                    1,
                    -1, -1, -1, -1, 
                    20, false);
            FeedLoadTask task = new FeedLoadTask(context, handler, request);
            task.start();
        } else {
            // Without network the listener hears code 12 synchronously, inside the refresh or
            // loadMore call, and no task starts.
            if (listener != null) {
                listener.onFeedChanged(items, 12);
            }
            loading = false;
        }
    }

    @Override
    public void handleMsg(Message msg) {
        if (msg.what == 105) {
            accountManager.refreshSession();
        }
        if (msg.what == 10 && msg.obj != null && msg.obj instanceof FeedRequest) {
            FeedRequest wrapRequest = (FeedRequest) msg.obj;
            // Replies from an earlier request still reach the listener below, but with the list
            // unchanged.
            if (requestId == wrapRequest.requestId) {
                if (wrapRequest.data != null && wrapRequest.data.size() > 0) {
                    wrapRequest.data = appState.getFilteredEssays(wrapRequest.data, false);
                    // New items are filtered first and then merged with the current items; the
                    // result replaces the list's contents in place, so the list object handed to
                    // the listener stays the same one.
                    wrapRequest.data = appState.mergeEssayLists(items, wrapRequest.data);
                    items.clear();
                    items.addAll(wrapRequest.data);
                } else {
                    items.clear();
                }
            }
        }

        // Runs for every message, including 105 and unmatched replies, so the listener also
        // receives those codes.
        if (listener != null) {
            listener.onFeedChanged(items, msg.what);
        }
        loading = false;
    }
}

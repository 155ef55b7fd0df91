/*
 * Holds the pages shown by the detail pager. readArguments has to run first because it chooses the
 * mode. In by-id mode feedData stays unset and a message from DetailQueryThread replaces items
 * with the single item loaded. In feed mode items is a filtered copy of the shared FeedPageState
 * list. loadMoreItems extends that list through FeedLoadTask, and onQueryResult appends to the
 * shared list and refilters. Status threads started per essay post counters back, and each change
 * reaches the owner through DetailListCallback.
 */
package com.ss.android.essay.base.detail.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.database.ChannelCache;
import com.ss.android.essay.base.detail.query.DetailQueryThread;
import com.ss.android.essay.base.detail.query.EssayStatusUpdateThread;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.feed.data.FeedPageState;
import com.ss.android.essay.base.feed.worker.FeedLoadTask;
import com.ss.android.essay.base.feed.worker.FeedRequest;
import com.ss.android.newmedia.query.ResultCallback;
import com.ss.android.newmedia.query.WeakQueryHandler;
import com.ss.android.sdk.ItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the pager's page list in step with the shared feed page state. Feed results arrive through
 * ResultCallback, and status and detail replies arrive through the WeakHandler callback.
 */
public class DetailListController implements WeakHandler.HandlerCallback, ResultCallback<FeedRequest> {

    private DetailListCallback callback;
    private Context context;
    /**
     * The filtered list that pager positions index; its positions differ from feedData.items.
     */
    private List<FeedItem> items;
    /**
     * Set only by readArguments in feed mode, so it stays null in by-id mode.
     */
    private FeedPageState feedData;

    private AppData appManager;
    private ChannelCache essayCache;
    private WeakHandler messageHandler;
    private WeakQueryHandler<FeedRequest> feedLoader;

    /**
     * loading blocks overlapping load-more requests. requestId lets onQueryResult ignore results
     * from any request but the latest.
     */
    private boolean loading;
    private int requestId;

    long activityId;
    int listId;
    int feedId;
    int categoryId;
    @Deprecated
    int categoryLevel;

    /**
     * An index into items, not into feedData.items.
     */
    int currentIndex;
    long hotCommentId;
    boolean viewComments;

    boolean getDetailById;
    long detailId;

    boolean fromNotification;
    String actionStatisticsString;
    int startPlayPosition;
    int mixType;

    DetailListController(Context context, DetailListCallback callback) {
        this.callback = callback;
        this.context = context;

        messageHandler = new WeakHandler(this);
        feedLoader = new WeakQueryHandler<FeedRequest>(this);
        appManager = AppData.initAdSdkIfNeeded();
        essayCache = ChannelCache.getInstance(this.context);
        items = new ArrayList<FeedItem>();
    }

    /**
     * Returns a new list holding only items with an essay, a viewType other than 0 or 7, and a
     * type other than ARTICLE. Null or empty input gives an empty list.
     */
    private List<FeedItem> filterItems(List<FeedItem> allItems) {
        List<FeedItem> filtered = new ArrayList<FeedItem>();
        if(allItems == null || allItems.isEmpty()) {
            return filtered;
        }

        for(FeedItem fi : allItems) {
            if(fi.viewType != 0 && 7 != fi.viewType && fi.essay != null) {
                if(fi.essay.type != ItemType.ARTICLE) {
                    filtered.add(fi);
                }
            }
        }

        return filtered;
    }

    /**
     * Applies the counters to the first viewType 1 item with a matching groupId and stops there.
     * The cache is written only when at least one field differs.
     */
    private void updateEssayFromMessage(EssayStatusUpdateThread.EssayStats es) {

        if (es == null) {
            return;
        }

        int size = items.size();
        FeedItem fi;
        for (int i = 0; i < size; i++) {
            fi = items.get(i);

            if (fi != null && fi.essay != null && (1 == fi.viewType) && (fi.essay.remoteId == es.groupId)) {

                Essay essay = fi.essay;
                boolean changed = false;

                if (essay.buryCount != es.buryCount) {
                    changed = true;
                    essay.buryCount = es.buryCount;
                }

                if (essay.diggCount != es.diggCount) {
                    changed = true;
                    essay.diggCount = es.diggCount;
                }

                if (essay.commentCount != es.commentCount) {
                    changed = true;
                    essay.commentCount = es.commentCount;
                }

                if (essay.isFollowing != es.following) {
                    changed = true;
                    essay.isFollowing = es.following;
                }

                if ((es.userStats != null) && ((essay.ugcCount != es.userStats.ugcCount) || (essay.followers != es.userStats.followers) || (essay.followings != es.userStats.followings))) {
                    changed = true;
                    essay.applyDetailInfo(es.userStats);
                }

                if (changed) {
                    essayCache.saveEssayOp(essay);
                }
                // The essay is shared, and an item action's answer may have set these counts
                // without redrawing the page, so the page shows them in any case.
                callback.onEssayChanged(essay);
                return;
            }
        }
    }

    /**
     * Maps a feed position to a pager position. An index past the end is clamped to the last one;
     * for example 5 in a 3 item feed becomes 2. An item that was filtered out gives -1 from
     * indexOf, which is returned as 0, the same as a real 0. readArguments rejects an empty feed
     * before calling this.
     */
    public int findPositionInItems(int position) {

        int index = 0;
        if(position >= feedData.items.size()) {
            position = feedData.items.size() - 1;
        }

        if(position < 0) {
            index = 0;
        } else {
            index = position;
        }

        FeedItem item = feedData.items.get(index);
        int result = items.indexOf(item);
        return result > 0 ? result : 0;
    }

    public FeedItem getCurrentItem() {
        if(items != null && !items.isEmpty() && currentIndex >= 0 && currentIndex < items.size()) {
            return items.get(currentIndex);
        } else {
            return null;
        }
    }

    /**
     * Starts a status thread whose request carries only the essay's group id and whose replies go
     * to messageHandler.
     */
    public void loadEssayDetail(Essay paramEssay) {
        if(paramEssay == null)
            return;
        EssayStatusUpdateThread.EssayStats params = new EssayStatusUpdateThread.EssayStats();
        params.groupId = paramEssay.remoteId;
        new EssayStatusUpdateThread(this.messageHandler, params).start();
    }

    @Override
    public void onQueryResult(boolean success, FeedRequest feedRequest) {

        // Replies from earlier requests are dropped, and loading stays set until the latest one
        // answers.
        if (feedRequest == null || (feedRequest.requestId != requestId)) {
            return;
        }

        loading = false;
        if (success) {
            List<FeedItem> feedList = appManager.getFilteredEssays(feedRequest.data, false);
            List<FeedItem> newItems = appManager.mergeEssayLists(feedData.items, feedList);

            if (feedRequest.loadMore) {
                // After a load more, the feed stays loadable whenever something new arrived;
                // otherwise the server's hasMore decides. A refresh sets refreshable from hasMore
                // instead.
                feedData.loadable = !newItems.isEmpty() ? true : feedRequest.hasMore;
            } else {
                feedData.refreshable = feedRequest.hasMore;
            }

            if (feedRequest.loadMore && !newItems.isEmpty()) {
                feedData.loading = false;
            }

            if (!newItems.isEmpty()) {
                feedData.items.addAll(newItems);
                // Rebuilt from the whole feed list so that pager positions stay in step with it.
                // The existing list object is refilled, so holders of the reference see the
                // change.
                if(items == null) {
                    items = filterItems(feedData.items);
                } else {
                    items.clear();
                    items.addAll(filterItems(feedData.items));
                }

                // For list 55 the cursor moves to the id of the last new item.
                if (55 == listId) {
                    int num = newItems.size();
                    FeedItem lastItem = newItems.get(num - 1);
                    feedData.cursor = lastItem.getItemId();
                }

                // Sent only when new items arrived. A failed or empty result ends the load without
                // any callback.
                callback.onDataLoaded();
            }
        }
    }

    /**
     * Returns false when by-id mode lacks a positive detail id, or when feed mode finds no saved
     * page state or an empty one.
     */
    boolean readArguments(Bundle data) {

        hotCommentId = data.getLong("hot_comment_id", 0);
        viewComments = data.getBoolean("view_comments", false);

        getDetailById = data.getBoolean("get_detail_by_id", false);
        if(getDetailById) {
            fromNotification = data.getBoolean("from_notification", false);
            detailId = data.getLong("detail_id", 0);
            if(detailId <= 0) {
                return false;
            }

            currentIndex = 0;
        } else {
            listId = data.getInt("list_id", 0);
            feedId = data.getInt("feed_id", 0);
            categoryId = data.getInt("category_id", 0);
            categoryLevel = data.getInt("category_level", 0);
            activityId = data.getLong("activity_id", 0);
            currentIndex = data.getInt("index", 0);
            actionStatisticsString = data.getString("action_statistics_string");
            mixType = data.getInt("mix_type", 0);
            startPlayPosition = data.getInt("start_play_pos", 0);

            FeedPageState feedData = appManager.getListPosition(feedId);
            if(feedData == null || feedData.items.isEmpty()) {
                return false;
            }

            this.feedData = feedData;
            this.items = filterItems(feedData.items);
            // The saved index counts feed items, so it is translated into a position in the
            // filtered list.
            currentIndex = this.findPositionInItems(currentIndex);
            if(currentIndex < 0 || currentIndex >= this.items.size()) {
                currentIndex = 0;
            }
        }

        return true;
    }

    /**
     * In by-id mode no feed list holds the item, so only items is touched. Because && short-circuits,
     * items is touched only after the feed removal succeeded, and the result is true only when both
     * removals succeed.
     */
    boolean removeItem(FeedItem feedItem) {
        boolean removed;
        if(getDetailById) {
            removed = true;
        } else {
            removed = feedData.items.remove(feedItem);
        }

        return removed && items.remove(feedItem);
    }


    /**
     * The inverse of findPositionInItems, with the same clamping. A missing item and index 0 both
     * give 0.
     */
    public int findPositionInFeed(int position) {
        int index = 0;
        if(position >= items.size()) {
            position = items.size() - 1;
        }
        if(position < 0) {
            index = 0;
        } else {
            index = position;
        }

        FeedItem item = items.get(index);
        int result = feedData.items.indexOf(item);
        return result > 0 ? result : 0;
    }


    @Override
    public void handleMsg(Message msg) {

        // Three replies are handled: status counters, a single loaded item, and a failed load.
        // onDataReset is sent even when the message carries no item.
        switch (msg.what) {
        case 1013:
            if ((msg.obj != null) && (msg.obj instanceof EssayStatusUpdateThread.EssayStats)) {
                updateEssayFromMessage((EssayStatusUpdateThread.EssayStats) msg.obj);
            }
            break;

        case 10006:
            if(msg.obj != null && msg.obj instanceof FeedItem) {
                FeedItem fi = (FeedItem)msg.obj;
                if(items == null) {
                    items = new ArrayList<FeedItem>();
                } else {
                    items.clear();
                }
                items.add(fi);
                // Writes the loaded essay into the app-wide cache as well.
                AppData.initAdSdkIfNeeded().updateCachedEssay(fi.essay);
            }
            callback.onDataReset();

            break;

        case 10007:
            callback.onLoadFailed();
            break;

        default:
            break;
        }

    }

    /**
     * Needs the detailId that readArguments read; the thread answers through handleMsg.
     */
    void loadDetailById() {
        new DetailQueryThread(this.messageHandler, this.detailId, this.fromNotification).start();
    }

    /**
     * Unlike the status update, this updates every viewType 1 item by the same user. userJson is
     * rebuilt when it is missing or a field changed, and the item for the same essay is always
     * saved.
     */
    public void updateEssayFields(Essay essay) {
        if(essay == null) {
            return;
        }

        FeedItem itemDst;
        Essay srcEssay;
        boolean changed;
        int size = items.size();
        for(int i = 0; i < size; i++) {
            itemDst = items.get(i);
            if(itemDst == null || itemDst.essay == null) continue;

            if(itemDst.viewType == 1 && itemDst.essay.userId == essay.userId) {
                changed = false;
                srcEssay = itemDst.essay;

                if(srcEssay.isFollowing != essay.isFollowing) {
                    srcEssay.isFollowing = essay.isFollowing;
                    changed = true;
                }

                if(srcEssay.ugcCount != essay.ugcCount) {
                    srcEssay.ugcCount = essay.ugcCount;
                    changed = true;
                }

                if(srcEssay.followers != essay.followers) {
                    srcEssay.followers = essay.followers;
                    changed = true;
                }

                if(srcEssay.userJson == null || changed) {
                    srcEssay.buildUserJson();
                    changed = true;
                }

                if(srcEssay.remoteId == essay.remoteId) {
                    changed = true;
                }

                if(changed) {
                    essayCache.saveEssayOp(srcEssay);
                }
            }
        }
    }

    /**
     * Ignored while a load is running. With no network it goes ahead only when the feed is
     * loadable, and marks the request as a refresh. On wifi it needs refreshable and asks for 30
     * items; other networks ask for 20 with no flag check.
     */
    public void loadMoreItems(){
        if(loading) {
            return;
        }

        int count = 20;
        boolean refresh = false;
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (!feedData.loadable) {
                return;
            }
            refresh = true;
        } else if (NetworkUtils.isWifi(context)) {
            if (!feedData.refreshable) {
                return;
            }
            count = 30;
        }

        int size = this.items.size();
        // Requires a non-empty items list; the last filtered item's id is the paging point.
        FeedItem lastItem = items.get(size - 1);
        long behotTime = lastItem.getItemId();
        loading = true;
        // Raising requestId makes onQueryResult ignore any reply to an older request.
        requestId++;
        FeedRequest request = new FeedRequest(requestId, refresh, listId, categoryId, categoryLevel,
                0L, behotTime, count, false);
        request.mixType = mixType;
        new FeedLoadTask(context, feedLoader, request).start();
    }

    /**
     * No bounds check, so a bad position throws IndexOutOfBoundsException.
     */
    public FeedItem getItem(int position) {
        FeedItem fi = items.get(position);
        return fi;
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Accepts 0 through size inclusive, so the position just past the last item is stored too.
     */
    void setFeedIndex(int index) {
        if(index >= 0 && index <= feedData.items.size()) {
            feedData.position = index;
        }
    }
}

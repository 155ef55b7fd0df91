/*
 * Loads one page of a feed list and hands the filled FeedRequest back through the handler. The
 * constructor runs on the caller's thread and resolves the url there; run then derives the list's
 * database key once and passes it to the local path (ChannelCache queries) or the remote path (a
 * GET built with UrlBuilder, JSON parsed into FeedItems, then saved under the same key), and on
 * success to the restore-position lookup. The FeedRequest is the only state shared with the
 * caller: every step writes its results (data, hasMore, cursor, errorCode, restorePosition) into
 * it, so those fields are complete only once the message is handled.
 */
package com.ss.android.essay.base.feed.worker;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.ApiThread;
import com.ss.android.common.ResponseUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.essay.base.activity.ActivityManager2;
import com.ss.android.essay.base.activity.model.ActivityItem;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.channel.ChannelManager;
import com.ss.android.essay.base.channel.model.ChannelTab;
import com.ss.android.essay.base.database.ChannelCache;
import com.ss.android.essay.base.feed.data.AdEssay;
import com.ss.android.essay.base.feed.data.ArticleEssay;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.feed.data.FeedbackInfo;
import com.ss.android.essay.base.nearby.NearbyLocation;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.sdk.ItemType;
import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.sdk.model.Comment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one page of a feed list: from the database when the request asks for it, else from the
 * server, whose page is then saved to the database, which merges in the cached user state. Posts
 * what 10 on success and 11 otherwise, with the request, which carries the answer, as obj.
 */
public class FeedLoadTask extends ApiThread {

    /**
     * Fixed endpoints for the list ids that have one; STREAM_URL is used when no channel tab
     * supplies a url.
     */
    private static final String STREAM_URL = "http://api.example/stream/mix/v1/";
    private static final String VOTE_URL = "http://api.example/2/essay/zone/auditing/list/";
    private static final String POSTS_URL = "http://api.example/2/essay/zone/user/posts/";
    private static final String ACTIVITY_ESSAYS_URL = "http://api.example/2/essay/zone/activity/essays/";
    private static final String GOD_COMMENTS_URL = "http://api.example/2/essay/zone/god_comments/";

    /**
     * Holds the application context, so a task that outlives its screen keeps no Activity alive.
     */
    private final Context context;
    private final Handler handler;
    private final FeedRequest request;
    /**
     * Resolved once in the constructor, so run never reads the channel tabs.
     */
    private final String url;

    /**
     * Runs on the caller's (main) thread, where the channel tabs are read.
     */
    public FeedLoadTask(Context context, Handler handler, FeedRequest request) {
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.request = request;
        // Must come after request is assigned, because getUrl reads its listId, mixType and
        // categoryId.
        this.url = getUrl();
    }

    /**
     * The database key of the list, as the list screens save their position under it, or 0 for a
     * list that is not kept in the database. The moments list (63) takes the key that ChannelCache
     * and the detail screen compose from its category and level.
     */
    private int getListKey() {
        // Category lists key on both category id and level, so one category at two levels is
        // cached apart. For list 61 userId holds the activity id (sent as activity_id below) and
        // is combined with the order type. Lists 54 and 62 read and write their own tables, so
        // their key is never used for a query, but being non-zero it still turns on the
        // restore-position lookup.
        switch (request.listId) {
            case 50:
            case 63:
                return AppData.composeId(request.categoryId, request.categoryLevel);
            case 64:
                return request.mixType;
            case 61:
                return AppData.composeLongId(request.userId, request.orderType);
            case 52:
            case 54:
            case 62:
                return request.listId;
            default:
                // Any other id, such as 51, 53 or 55, gets 0: loaded locally it comes back empty,
                // loaded remotely it is not saved, and no restore position is looked up.
                return 0;
        }
    }

    /**
     * A channel feed is fetched from the url of its tab, found by the mix type or the category.
     */
    private String getUrl() {
        // Fixed ids map straight to an endpoint; every other id, 50 and 64 included, falls through
        // to the channel-tab search.
        switch (request.listId) {
            case 51:
                return VOTE_URL;
            case 52:
            case 53:
                return POSTS_URL;
            case 54:
            case 55:
                return SpipeDataManager.FAVORITES_URL;
            case 61:
                return ACTIVITY_ESSAYS_URL;
            case 62:
                return GOD_COMMENTS_URL;
            case 63:
                return SpipeDataManager.DONGTAI_LIST_URL;
            default:
                // The first tab with a matching listId, a type other than 4 and a non-empty url
                // wins. Example: list 50 with categoryId 3, and tabs {listId 3, type 4} then
                // {listId 3, type 1, url u}: the first is skipped for its type and u is returned.
                // With no match, STREAM_URL is used.
                int tabId = request.listId == 64 ? request.mixType : request.categoryId;
                for (ChannelTab tab : ChannelManager.getInstance(context).getChannels()) {
                    if (tab.listId == tabId && tab.type != 4 && !StringUtils.isEmpty(tab.url)) {
                        return tab.url;
                    }
                }
                return STREAM_URL;
        }
    }

    private boolean loadLocal(int listKey) {
        ChannelCache cache = ChannelCache.getInstance(context);
        // With loadAll the query gets 0 as its count, and hasMore below is then always false.
        int count = request.loadAll ? 0 : request.count;
        List<FeedItem> items;
        if (request.listId == 54) {
            items = cache.queryFavorites(request.maxTime, count);
        } else if (request.listId == 62) {
            items = cache.queryComments(request.maxTime, count);
        } else if (listKey != 0) {
            items = cache.queryList(listKey, request.maxTime, count);
        } else {
            items = new ArrayList<FeedItem>();
        }
        request.data = items;
        // A full page counts as a sign that more may follow: with count 20, 20 rows gives hasMore
        // true and 19 gives false.
        request.hasMore = count > 0 && items.size() >= count;
        request.fromNetwork = false;
        // The local path always reports success, even with an empty list.
        return true;
    }

    private boolean loadRemote(int listKey) {
        // A parameter whose request field is zero or negative is left out, so 0 means "not set"
        // for every optional field.
        UrlBuilder builder = new UrlBuilder(url);
        if (request.listId == 64) {
            builder.addParam("mix_type", request.mixType);
            if (request.mixType == -201) {
                // The same-city list is answered by where the device is.
                new NearbyLocation().writeTo(builder);
            }
        } else if (request.categoryId > 0) {
            // List 64 sends mixType in place of a category. Level is sent only together with a
            // positive category.
            builder.addParam("category_id", request.categoryId);
            if (request.categoryLevel > 0) {
                builder.addParam("level", request.categoryLevel);
            }
        }
        // For list 61, userId carries the activity id, so it goes out as activity_id and never as
        // user_id.
        if (request.listId == 61) {
            builder.addParam("activity_id", request.userId);
            builder.addParam("order_type", request.orderType);
        } else if (request.userId > 0) {
            builder.addParam("user_id", request.userId);
        }
        if (request.minTime > 0) {
            builder.addParam("min_time", request.minTime);
        }
        if (request.maxTime > 0) {
            builder.addParam("max_time", request.maxTime);
        }
        if (request.maxCursor > 0) {
            builder.addParam("max_cursor", request.maxCursor);
        }
        if (request.minCursor > 0) {
            builder.addParam("min_cursor", request.minCursor);
        }
        if (request.refreshTime > 0) {
            builder.addParam("refresh_time", request.refreshTime);
        }
        // count is always sent, even with loadAll, which affects only the local path.
        builder.addParam("count", request.count);

        try {
            // Any exception from the request or the JSON parse goes to the catch below, which
            // takes its error code from UrlUtils.
            String response = NetworkUtils.executeGet(0, builder.build());
            // An empty body is error 18, separate from a body that the server answers with a
            // failure.
            if (StringUtils.isEmpty(response)) {
                request.errorCode = 18;
                return false;
            }
            JSONObject json = new JSONObject(response);
            JSONObject data = json.optJSONObject("data");
            // A reply counts only if isApiSuccess holds and it has a data object. A failure whose
            // data names session_expired is reported as 105; any other failure is 17.
            if (!isApiSuccess(json) || data == null) {
                request.errorCode = data != null && "session_expired".equals(data.optString("name")) ? 105 : 17;
                return false;
            }
            // optLong gives 0 when min_time is absent, so the next cursor is then 0.
            request.hasMore = ResponseUtils.optBoolean(data, "has_more", false);
            request.cursor = data.optLong("min_time");
            request.notifyText = data.optString("tip");
            // parseItems returns an empty list for a missing array, so data is never null after a
            // successful load.
            request.data = parseItems(data.optJSONArray("data"));
            request.fromNetwork = true;
            if (request.listId == 61 && data.optJSONObject("activity") != null) {
                // The activity page binds its header and join button from the cached activity.
                ActivityItem activity = new ActivityItem(request.userId);
                activity.applyJson(data.optJSONObject("activity"));
                ActivityManager2.getInstance(context).cacheItem(activity);
            }
        } catch (Exception e) {
            Logger.w("FeedLoadTask", "load feed exception " + e);
            request.errorCode = UrlUtils.getErrorCode(context, e);
            return false;
        }

        // The same table and key choice as loadLocal, so a page saved here is what a later local
        // load of the same request reads back. Lists with key 0 are not saved.
        ChannelCache cache = ChannelCache.getInstance(context);
        if (request.listId == 54) {
            cache.saveFavorites(request.data);
        } else if (request.listId == 62) {
            cache.saveComments(request.data);
        } else if (listKey != 0) {
            cache.saveEssays(request.data, listKey);
        }
        return true;
    }

    /**
     * Each item holds its essay as "group", with a "comment" for comment lists; an essence article
     * item (type 4) holds its article there, an ad item (type 5) its ad. Items of other kinds and
     * items that fail to parse are skipped.
     */
    private List<FeedItem> parseItems(JSONArray array) {
        // Ads are keyed by the group's id field, while essays and articles are keyed by group_id.
        List<FeedItem> items = new ArrayList<FeedItem>();
        if (array == null) {
            return items;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // A null slot gives a null item, type 0 and a null group, so it is skipped below
            // without item being dereferenced.
            JSONObject group = item != null ? item.optJSONObject("group") : null;
            int type = item != null ? item.optInt("type") : 0;
            // An ad needs only a group and a positive remoteId. It gets an empty FeedbackInfo and
            // skips the feedback and comment handling.
            if (group != null && type == 5) {
                AdEssay ad = new AdEssay(group.optLong("id"));
                ad.applyJson(group);
                if (ad.remoteId > 0) {
                    items.add(new FeedItem(ad.makeKey(), ad, new FeedbackInfo()));
                }
                continue;
            }
            if (group == null || (type != 1 && type != ItemType.ARTICLE.getValue())) {
                continue;
            }
            // Only type 1 and the ARTICLE type get this far, so the branch that is not type 1
            // always builds an ArticleEssay.
            Essay essay = type == 1 ? new Essay(group.optLong("group_id")) : new ArticleEssay(group.optLong("group_id"));
            essay.applyJson(group);
            // An essay whose parsed remoteId is not positive is dropped, just like an ad.
            if (essay.remoteId <= 0) {
                continue;
            }
            FeedbackInfo feedback = new FeedbackInfo();
            JSONObject feedbackJson = item.optJSONObject("feedback");
            if (feedbackJson != null) {
                feedback.parseFeedback(feedbackJson);
            }
            JSONObject commentJson = item.optJSONObject("comment");
            if (commentJson != null) {
                Comment comment = new Comment();
                // A comment that fails to parse drops the whole item, essay included, rather than
                // showing the essay alone.
                try {
                    comment.parseFromJson(commentJson);
                } catch (Exception e) {
                    continue;
                }
                // With a comment, both feedback ids take the comment's createTime and the key is
                // the comment id, so one essay can appear several times in a comment list under
                // different keys.
                feedback.setItemId(comment.createTime);
                feedback.setGroupId(comment.createTime);
                items.add(new FeedItem(String.valueOf(comment.commentId), essay, feedback, comment));
            } else {
                feedback.setItemId(essay.createTime);
                feedback.setGroupId(essay.createTime);
                items.add(new FeedItem(essay.makeKey(), essay, feedback));
            }
        }
        return items;
    }

    /**
     * The position of the item read last, when the list is loaded from its start.
     */
    private void findRestorePosition(int listKey) {
        // Only a refresh of a keyed list that has data looks for a position.
        if (!request.refresh || listKey == 0 || request.data == null) {
            return;
        }
        String lastId = ChannelCache.getInstance(context).getLastReadGroupId(listKey);
        if (StringUtils.isEmpty(lastId)) {
            return;
        }
        for (int i = 0; i < request.data.size(); i++) {
            // Items are matched on their category field. The first match wins: a stored id equal
            // to item 3's category gives restorePosition 3. With no match, restorePosition keeps
            // whatever the request already held.
            if (lastId.equals(request.data.get(i).category)) {
                request.restorePosition = i;
                return;
            }
        }
    }

    @Override
    public void run() {
        int listKey = getListKey();
        // fromLocal picks the path, and the single listKey is shared by load, save and restore.
        boolean success = request.fromLocal ? loadLocal(listKey) : loadRemote(listKey);
        if (success) {
            findRestorePosition(listKey);
        }
        // The message goes out on failure too, carrying the errorCode set by the remote path, so
        // the handler hears exactly once per run.
        Message msg = handler.obtainMessage(success ? 10 : 11);
        msg.obj = request;
        handler.sendMessage(msg);
    }
}

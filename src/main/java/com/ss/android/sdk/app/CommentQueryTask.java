/*
 * Runs on its own thread and writes into the ListConfig it was given, which goes back as obj of
 * the message in both cases. A successful response fills the total, the ban flag and three comment
 * sets (friends into headerItem, hot into footerItem, recent into emptyItem), then copies the
 * count of the list that matches the requested tab into fetchedCount. A failure sets errorCode: 18
 * by default, 105 for an expired session, or UrlUtils' code when an exception is thrown.
 */
package com.ss.android.sdk.app;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.sdk.model.Comment;
import com.ss.android.sdk.model.ListConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one page of an item's comments into the ListConfig and posts it back as 1003, or as 1004
 * with errorCode set. priority picks the list: 1 hot, 2 recent, 3 friends; -1 also brings the hot
 * list with the first recent page, and -2 all three lists. pageSize is the offset and maxPages the
 * count of the page; a positive sequence is the item's sort time.
 */
public class CommentQueryTask extends AbsApiThread {
    private final Context appContext;
    private final Handler handler;
    private final ListConfig config;

    public CommentQueryTask(Context context, Handler handler, ListConfig config) {
        this.appContext = context.getApplicationContext();
        this.handler = handler;
        this.config = config;
    }

    @Override
    public void run() {
        // Stays 18 when the response is empty, or when it fails without the session_expired name.
        int error = 18;
        try {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            // localId is sent as group_id and remoteId as item_id.
            params.add(new BasicNameValuePair("group_id", String.valueOf(config.account.localId)));
            params.add(new BasicNameValuePair("item_id", String.valueOf(config.account.remoteId)));
            params.add(new BasicNameValuePair("tab", String.valueOf(config.priority)));
            params.add(new BasicNameValuePair("offset", String.valueOf(config.pageSize)));
            params.add(new BasicNameValuePair("count", String.valueOf(config.maxPages)));
            // A sequence of zero or less sends no time parameter.
            if (config.sequence > 0) {
                params.add(new BasicNameValuePair("time", String.valueOf(config.sequence)));
            }
            String response = NetworkUtils.executePost(204800, SpipeDataManager.COMMENTS_URL, params);
            if (!StringUtils.isEmpty(response)) {
                JSONObject json = new JSONObject(response);
                JSONObject data = json.optJSONObject("data");
                if (isApiSuccess(json) && data != null) {
                    // Set to -1 when the server gives no total.
                    config.totalCount = data.optInt("total_number", -1);
                    config.banned = data.optBoolean("ban_comment", false);
                    boolean hasMore = data.optBoolean("has_more", false);
                    // Only the set for the requested tab can be marked as having more pages. For
                    // example, priority 2 with has_more true marks only emptyItem active; -1 and
                    // -2 do the same, because each is not 3.
                    config.headerItem = parseSet(data, "friend_comments", config.priority == 3 && hasMore);
                    config.footerItem = parseSet(data, "top_comments", config.priority == 1 && hasMore);
                    config.emptyItem = parseSet(data, "recent_comments", config.priority != 3 && hasMore);
                    // Priority 1 reads the hot set, 3 the friends set, and every other value,
                    // including -1 and -2, the recent set.
                    ActionSet paged = config.priority == 1 ? config.footerItem
                            : config.priority == 3 ? config.headerItem : config.emptyItem;
                    // Counts raw entries, unusable ones included; 20 sent with 1 bad gives
                    // fetchedCount 20 but 19 comments.
                    config.fetchedCount = paged.count;
                    handler.sendMessage(handler.obtainMessage(1003, config));
                    return;
                }
                if (data != null && "session_expired".equals(data.optString("name"))) {
                    error = 105;
                }
                Logger.w("snssdk", "get comments fail: " + response);
            }
        } catch (Throwable t) {
            error = UrlUtils.getErrorCode(appContext, t);
        }
        // errorCode is written only on failure, so a success leaves any earlier value in place.
        config.errorCode = error;
        handler.sendMessage(handler.obtainMessage(1004, config));
    }

    /**
     * count holds how many entries the server sent, before unusable ones are dropped.
     */
    private static ActionSet parseSet(JSONObject data, String key, boolean hasMore) {
        ActionSet set = new ActionSet();
        // The flag is kept even when the key is missing, in which case the set has count 0 and no
        // comments.
        set.active = hasMore;
        JSONArray array = data.optJSONArray(key);
        if (array == null) {
            return set;
        }
        set.count = array.length();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            // A comment that fails to parse is logged and skipped without stopping the rest of the
            // list.
            try {
                Comment comment = new Comment();
                comment.parseFromJson(obj);
                set.users.add(comment);
            } catch (Exception e) {
                Logger.w("snssdk", "bad comment: " + e);
            }
        }
        return set;
    }
}

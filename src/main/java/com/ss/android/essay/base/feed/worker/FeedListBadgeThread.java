/*
 * Background request for the count of new feed entries shown as a badge. fetchBadgeCount picks the
 * category endpoint when categoryId and level are both positive, otherwise the general feed
 * endpoint, and adds min_time when it is positive. On success it writes count and tips into the
 * shared BadgeInfo. run sends the returned code as the message what and the same BadgeInfo as obj.
 */
package com.ss.android.essay.base.feed.worker;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.ApiThread;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.newmedia.UrlUtils;

import org.json.JSONObject;

public class FeedListBadgeThread extends ApiThread {
    public static class BadgeInfo {
        public int categoryId;
        public int count;
        public int level;
        public long minTime;
        public int unusedCount;
        public String tips;

        public BadgeInfo(long minTime, int categoryId, int level) {
            this.minTime = minTime;
            this.categoryId = categoryId;
            this.level = level;
        }
    }

    private Context context;
    private Handler handler;
    private BadgeInfo info;

    public FeedListBadgeThread(Context context, Handler handler, BadgeInfo info) {
        this.context = context;
        this.handler = handler;
        this.info = info;
    }

    private int fetchBadgeCount() {
        String url = "http://api.example/2/essay/zone/feed/count/";
        // Both values must be positive: categoryId 5 with level 0 still uses the feed endpoint and
        // sends no category params.
        if (info.categoryId > 0 && info.level > 0) {
            url = "http://api.example/2/essay/zone/category/count/";
        }
        UrlBuilder builder = new UrlBuilder(url);
        if (info.categoryId > 0 && info.level > 0) {
            builder.addParam("category_id", info.categoryId);
            builder.addParam("level", info.level);
        }
        if (info.minTime > 0) {
            builder.addParam("min_time", info.minTime);
        }
        String requestUrl = builder.build();
        if (Logger.debug()) {
            Logger.d("FeedListBadgeThread", "API badge count min_time is " + info.minTime + " category_id " + info.categoryId + " level " + info.level);
        }

        try {
            String badgeString = NetworkUtils.executeGet(0, requestUrl);
            if (StringUtils.isEmpty(badgeString)) {
                // An empty body, a failed API status and missing data all return 11 and leave
                // count and tips untouched.
                return 11;
            }
            JSONObject jsonObj = new JSONObject(badgeString);
            if (!isApiSuccess(jsonObj)) {
                return 11;
            }
            JSONObject data = jsonObj.optJSONObject("data");
            if (data == null) {
                return 11;
            }
            int badgeCount = data.optInt("count");
            String tip = data.optString("tips");
            info.count = badgeCount;
            info.tips = tip;
            if (Logger.debug()) {
                Logger.d("FeedListBadgeThread", "badge API count is " + badgeCount + " category_id " + info.categoryId + " level " + info.level);
                Logger.d("FeedListBadgeThread", "badge API tip is " + tip + " category_id " + info.categoryId + " level " + info.level);
            }

            // 10 is returned only after count and tips are stored; missing keys store 0 and an
            // empty string.
            return 10;
        } catch (Exception e) {
            e.printStackTrace();
            // Network and JSON errors are mapped to a code by UrlUtils, so what can also be a
            // value other than 10 or 11.
            return UrlUtils.getErrorCode(this.context, e);
        }
    }

    @Override
    public void run() {
        int what = fetchBadgeCount();
        // The message is sent from this worker thread and is handled on the handler's own looper.
        Message msg = this.handler.obtainMessage(what);
        msg.obj = info;
        this.handler.sendMessage(msg);
    }
}

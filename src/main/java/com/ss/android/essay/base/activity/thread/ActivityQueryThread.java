/*
 * Loads a page of activities on a worker thread, either from the local ChannelCache or from the
 * server, writes the result into the shared ActivityQuery and posts it to the Handler as message
 * 1. useLocal picks the path. The server path also saves the parsed items into ChannelCache and
 * widens the reported time range with each item's start time. run folds the boolean result into
 * arg1 and passes the same query object as obj.
 */
package com.ss.android.essay.base.activity.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.ApiThread;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.essay.base.activity.model.ActivityItem;
import com.ss.android.essay.base.activity.model.ActivityQuery;
import com.ss.android.essay.base.database.ChannelCache;
import com.ss.android.newmedia.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityQueryThread extends ApiThread {

    private Context context;
    private Handler handler;
    private ActivityQuery query;

    public ActivityQueryThread(Context context, Handler handler, ActivityQuery query) {
        this.context = context;
        this.handler = handler;
        this.query = query;
    }

    private boolean queryActivities(Context ctx, ActivityQuery activityQuery) {
        // Starts at 18 and is stored in errorCode only when the server path fails; a successful
        // server load returns before that store.
        int errorCode = 18;
        boolean success = true;
        if (activityQuery.useLocal) {
            // The local path fails only when the cache returns an empty list, and it leaves
            // errorCode untouched.
            List<ActivityItem> list = ChannelCache.getInstance(ctx).queryActivities(activityQuery.maxTimeArg, activityQuery.count);
            activityQuery.activities = list;
            activityQuery.fromLocal = true;
            // hasMore is true only if the cache handed back more rows than count.
            activityQuery.hasMore = (list.size() > activityQuery.count);
            success = !list.isEmpty();
        } else {
            UrlBuilder urlBuilder = new UrlBuilder("http://api.example/api/2/essay/zone/activities/");
            // A zero or negative time leaves that bound off, so a first request passes only count.
            if (activityQuery.maxTimeArg > 0) {
                urlBuilder.addParam("max_time", activityQuery.maxTimeArg);
            }
            if (activityQuery.minTimeArg > 0) {
                urlBuilder.addParam("min_time", activityQuery.minTimeArg);
            }
            urlBuilder.addParam("count", activityQuery.count);
            try {
                long minTime;
                long maxTime;
                String response = NetworkUtils.executeGet(0, urlBuilder.toString());
                if (StringUtils.isEmpty(response)) {
                    success = false;
                } else {
                    JSONObject jsonObj = new JSONObject(response);
                    if (com.ss.android.common.ResponseUtils.isSuccess(jsonObj)) {
                        JSONObject dataObj = jsonObj.optJSONObject("data");
                        // The server's own min_time and max_time seed the range; the loop below
                        // widens it.
                        minTime = dataObj.optLong("min_time");
                        maxTime = dataObj.optLong("max_time");
                        boolean hasMore = com.ss.android.common.ResponseUtils.optBoolean(dataObj, "has_more", true);
                        JSONArray activityList = dataObj.optJSONArray("data");
                        int actCount = activityList.length();
                        List<ActivityItem> acts = new ArrayList<>();
                        for (int j = 0; j < actCount; j++) {
                            JSONObject itemObj = activityList.getJSONObject(j);
                            long actId = itemObj.optLong("id");
                            // Items without a positive id are dropped entirely.
                            if (actId <= 0) {
                                continue;
                            }
                            ActivityItem actItem = new ActivityItem(actId);
                            actItem.applyJson(itemObj);
                            acts.add(actItem);
                            // An item without a start time is still kept in the list but does not
                            // move the range. Example: server min 500 and max 900 with items
                            // starting at 400 and 1000 give resultMinTime 400 and resultMaxTime
                            // 1000.
                            if (actItem.startTime <= 0) {
                                continue;
                            }
                            if (actItem.startTime < minTime) {
                                minTime = actItem.startTime;
                            }
                            if (actItem.startTime > maxTime) {
                                maxTime = actItem.startTime;
                            }
                        }
                        // Every parsed item is written to the cache before the query is filled, so
                        // a later useLocal query can read it.
                        ChannelCache.getInstance(context).saveActivities(acts);
                        activityQuery.hasMore = hasMore;
                        activityQuery.resultMinTime = minTime;
                        activityQuery.resultMaxTime = maxTime;
                        activityQuery.activities = acts;
                        activityQuery.fromLocal = false;
                        // Returns early, so on success errorCode keeps whatever the caller had put
                        // there.
                        return true;
                    } else {
                        success = false;
                        // A body not marked successful is logged with the full reply and reported
                        // with code 17.
                        errorCode = 17;
                        Logger.d("ActivityQueryThead", "get activity list error: " + response);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including a JSON error or a missing data object or array, ends
                // here and is turned into a code by UrlUtils.getErrorCode.
                errorCode = UrlUtils.getErrorCode(ctx, e);
                success = false;
            }
            activityQuery.errorCode = errorCode;
        }
        return success;
    }

    @Override
    public void run() {
        boolean success = queryActivities(context, query);
        Message msg = handler.obtainMessage(1);
        // arg1 carries only pass or fail; the detailed code is in query.errorCode.
        msg.arg1 = success ? 10 : 11;
        msg.obj = query;
        handler.sendMessage(msg);
    }
}

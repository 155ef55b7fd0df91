/*
 * Asks the server on a worker thread how many activities are new since a start time, and reports
 * back through a Handler. queryBadgeCount writes count and tips into the caller's BadgeInfo and
 * returns a code. run then posts message 2, with that code folded to 10 or 11 in arg1 and the same
 * BadgeInfo object as obj. The receiver sees the fields this thread wrote once it handles that
 * message.
 */
package com.ss.android.essay.base.activity.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.essay.base.activity.model.ActivityItem;
import com.ss.android.essay.base.database.ChannelCache;
import com.ss.android.newmedia.UrlUtils;

import org.json.JSONObject;

public class ActivityBadgeThread extends AbsApiThread {

    private Context context;
    private Handler handler;
    private BadgeInfo badgeInfo;

    public ActivityBadgeThread(Context context, Handler handler, BadgeInfo badgeInfo) {
        this.context = context;
        this.handler = handler;
        this.badgeInfo = badgeInfo;
    }

    private int queryBadgeCount() {
        // Stays 10 unless a step below fails; each failure replaces it.
        int errorCode = 10;
        UrlBuilder urlBuilder = new UrlBuilder("http://api.example/2/essay/zone/activities/count/");
        // With no start time given, the start time of the first cached activity is used and
        // written back into badgeInfo, so a later request on the same object reuses it.
        if (0 == badgeInfo.minTime) {
            ActivityItem latestActivity = ChannelCache.getInstance(context).getFirstActivity();
            if (latestActivity != null) {
                badgeInfo.minTime = latestActivity.startTime;
            }
        }
        // With no time at all, min_time is left off the request.
        if (badgeInfo.minTime > 0) {
            urlBuilder.addParam("min_time", badgeInfo.minTime);
        }
        urlBuilder.build();
        try {
            String response = NetworkUtils.executeGet(0, urlBuilder.build());
            // An empty reply, an unsuccessful body or a missing data object each set 11, and count
            // and tips then keep their old values.
            if (StringUtils.isEmpty(response)) {
                errorCode = 11;
            } else {
                JSONObject responseBody = new JSONObject(response);
                if (isApiSuccess(responseBody)) {
                    JSONObject data = responseBody.optJSONObject("data");
                    if (null == data) {
                        errorCode = 11;
                    } else {
                        int count = data.optInt("count");
                        String tips = data.optString("tips");
                        badgeInfo.count = count;
                        badgeInfo.tips = tips;
                    }
                } else {
                    errorCode = 11;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Network and parse exceptions are turned into a code by UrlUtils.getErrorCode.
            errorCode = UrlUtils.getErrorCode(context, e);
        }
        return errorCode;
    }

    @Override
    public void run() {
        Logger.d("ActivityBadgeThread", "request activity badge api");
        int errorCode = queryBadgeCount();
        Message msg = handler.obtainMessage(2);
        // Any code other than 10, including those from getErrorCode, is reported as 11.
        msg.arg1 = errorCode == 10 ? 10 : 11;
        msg.obj = badgeInfo;
        handler.sendMessage(msg);
    }

    public static class BadgeInfo {
        public int count;
        public String tips;
        public long minTime;
    }
}

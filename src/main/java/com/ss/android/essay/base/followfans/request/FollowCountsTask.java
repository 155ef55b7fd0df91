/*
 * Fetches relation counts for a user and posts them to a Handler. The work is done in a static
 * method that runs on whatever thread calls it.
 */
package com.ss.android.essay.base.followfans.request;

import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.ApiThread;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.sdk.app.SpipeDataManager;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class FollowCountsTask extends ApiThread {

    /**
     * extra is passed through untouched as Point.y so the caller can tag the reply. Point.x holds
     * new followers, arg1 holds followings and arg2 holds followers. The message is 1053 on
     * success and 1054 otherwise.
     */
    public static void fetchFollowCounts(long userId, Handler handler, int extra) {
        int newfollowers = 0;
        int followings = 0;
        int followers = 0;
        int msgCode = 1054;
        try {
            UrlBuilder params = new UrlBuilder(SpipeDataManager.RELATION_COUNT_URL);
            // A non-positive userId omits homepage_user_id from the query.
            if (userId > 0) {
                params.addParam("homepage_user_id", userId);
            }
            String response = NetworkUtils.executeGet(20480, params.toString());
            if (!StringUtils.isEmpty(response)) {
                JSONObject object = new JSONObject(response);
                String message = object.optString("message");
                if ("success".equals(message)) {
                    JSONObject json_data = object.getJSONObject("data");
                    newfollowers = json_data.optInt("new_followers", 0);
                    followings = json_data.optInt("followings", 0);
                    followers = json_data.optInt("followers", 0);
                    msgCode = 1053;
                }
            }
        } catch (Throwable throwable) {
        }
        // Failures are swallowed above, so a failed call still posts 1054 with all three counts at
        // 0.
        Message message = handler.obtainMessage(msgCode);
        message.obj = new Point(newfollowers, extra);
        message.arg1 = followings;
        message.arg2 = followers;
        handler.sendMessage(message);
    }
}

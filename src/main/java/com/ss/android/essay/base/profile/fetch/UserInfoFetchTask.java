/*
 * Fetches one user's profile on an ApiThread and posts the outcome to a handler as a single
 * Message. run builds the profile URL, adding the user id only when it is positive, and lets
 * NearbyLocation append its parameters. It then issues a GET and parses the JSON reply. On a
 * "success" reply it copies the data object's fields into an ItemInfo. Every path, including a
 * thrown error, ends by sending one Message whose what, arg1 and obj carry the result.
 */
package com.ss.android.essay.base.profile.fetch;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.ApiThread;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.nearby.NearbyLocation;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.sdk.app.ItemInfo;
import com.ss.android.sdk.app.SpipeDataManager;

import org.json.JSONObject;

public class UserInfoFetchTask extends ApiThread {
    private long userId;
    private Context context;
    private Handler handler;

    public UserInfoFetchTask(Context context, long userId, WeakHandler handler) {
        // The application context is kept rather than the caller's, and it is only used to map a
        // caught error to a code.
        this.context = context == null ? null : context.getApplicationContext();
        this.userId = userId;
        this.handler = handler;
    }

    @Override
    public void run() {
        ItemInfo itemInfo = new ItemInfo();
        // These are the defaults for every outcome: what stays 1030 and arg1 stays 17 unless a
        // branch below changes them, so an empty reply or an unknown message value is sent as
        // (1030, 17).
        int code = 18;
        int arg1 = 17;
        int responseWhat = 1030;
        try {
            UrlBuilder builder = new UrlBuilder(SpipeDataManager.PROFILE_URL);
            if (userId > 0)
                builder.addParam("user_id", userId);
            new NearbyLocation().writeTo(builder);
            // The first argument is passed through to NetworkUtils unchanged; any exception here
            // or in the JSON parsing falls into the catch below.
            String result = NetworkUtils.executeGet(20480, builder.toString());
            if (StringUtils.isEmpty(result)) {
                arg1 = 17;
            } else {
                JSONObject jmsg = new JSONObject(result);
                String message = jmsg.optString("message");
                // Only this branch switches what to 1029, so a receiver can tell success apart
                // from every error case by what alone.
                if ("success".equals(message)) {
                    arg1 = 18;
                    responseWhat = 1029;
                    JSONObject dataObj = jmsg.getJSONObject("data");
                    // The ItemInfo fields are reused to carry profile values whose keys do not
                    // match their names, for example rank holds "point" and title holds "name". A
                    // receiver must read them with this same mapping.
                    itemInfo.rank = dataObj.optInt("point", 0);
                    itemInfo.count = dataObj.optInt("followers", 0);
                    itemInfo.size = dataObj.optInt("followings", 0);
                    itemInfo.level = dataObj.optInt("new_followers", 0);
                    itemInfo.itemId = dataObj.optLong("user_id", -1L);
                    itemInfo.title = dataObj.optString("name", "");
                    itemInfo.itemType = dataObj.optInt("gender");
                    itemInfo.iconUrl = dataObj.optString("screen_name", "");
                    itemInfo.imageUrl = dataObj.optString("avatar_url", "");
                    itemInfo.remark = dataObj.optString("large_avatar_url", "");
                    itemInfo.linkUrl = dataObj.optString("description", "");
                    itemInfo.priority = dataObj.optInt("ugc_count", 0);
                    itemInfo.order = dataObj.optInt("comment_count", 0);
                    itemInfo.state = dataObj.optInt("repin_count", 0);
                    itemInfo.visible = dataObj.optBoolean("is_following", false);
                    itemInfo.selected = dataObj.optBoolean("is_followed", false);
                    itemInfo.sortKey = dataObj.optInt("subscribe_count", 0);
                    itemInfo.flags = dataObj.optInt("notification_count", 0);
                    itemInfo.pinned = com.ss.android.common.ResponseUtils.optBoolean(dataObj, "user_verified", false);
                    itemInfo.text = dataObj.optString("city");
                } else if ("error".equals(message)) {
                    JSONObject jData = jmsg.optJSONObject("data");
                    final String errName = jData.optString("name");
                    if ("session_expired".equals(errName)) {
                        arg1 = 105;
                    } else {
                        arg1 = code;
                    }
                }
            }
        } catch (Throwable e) {
            // Any Throwable is caught, so a network failure, malformed JSON or a missing "data"
            // object still produces a message. The caught error is mapped through
            // UrlUtils.getErrorCode.
            arg1 = UrlUtils.getErrorCode(context, e);
            responseWhat = 1030;
        }
        // A positive requested id overwrites whatever id the reply carried, including a -1 from a
        // missing "user_id". The receiver therefore gets the requested id back even on failure.
        if (userId > 0)
            itemInfo.itemId = userId;
        // The message is sent whatever the outcome, so each run delivers exactly one message.
        Message msg = handler.obtainMessage(responseWhat);
        msg.arg1 = arg1;
        msg.obj = itemInfo;
        handler.sendMessage(msg);
    }
}

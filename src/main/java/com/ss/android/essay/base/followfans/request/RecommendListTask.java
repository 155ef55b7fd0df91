/*
 * Fetches a single, unpaged list of recommended users and posts it to a Handler inside the shared
 * UserListData. isRecommend is set before the request, and hasMore is forced false on success.
 * Each entry's relation is reduced to two states from is_following. The message is 1059 on success
 * or 1060 otherwise.
 */
package com.ss.android.essay.base.followfans.request;

import android.os.Handler;
import android.os.Message;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.ApiThread;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.essay.base.followfans.user.FansUser;
import com.ss.android.sdk.app.SpipeDataManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class RecommendListTask extends ApiThread {

    private Handler handler;
    private UserListData result;

    public RecommendListTask(Handler handler, UserListData result) {
        this.handler = handler;
        this.result = result;
    }

    /**
     * Unlike the follower parsers, this one has no recommend_users fallback. A total_cnt of zero
     * or less adds nothing even if users is non-empty.
     */
    private void parseUsers(JSONObject json_data, UserListData result) throws JSONException {
        int total_count_text = json_data.optInt("total_cnt", 0);
        if (total_count_text > 0) {
            result.total = total_count_text;
            JSONArray jsonArray = json_data.getJSONArray("users");
            if (jsonArray != null) {
                int count = jsonArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    if (obj != null) {
                        FansUser user = new FansUser();
                        boolean isFollowing = obj.optBoolean("is_following", false);
                        user.avatarUrl = obj.optString("avatar_url");
                        user.signature = obj.optString("last_update");
                        user.userId = obj.optLong("user_id");
                        user.nickname = obj.optString("screen_name");
                        // Only is_following is read, so relation here is 1 or 2 and never 3.
                        if (isFollowing) {
                            user.relation = 1;
                        } else {
                            user.relation = 2;
                        }
                        result.users.add(user);
                    }
                }
            }
        }
    }

    @Override
    public void run() {
        // Set before the request so a failure reply still carries the recommendation flag.
        result.isRecommend = true;
        int msgCode = 1060;
        try {
            // No offset, count or user id is sent, so those fields of result are ignored here.
            UrlBuilder params = new UrlBuilder(SpipeDataManager.RECOMMEND_LIST_URL);
            String response = NetworkUtils.executeGet(20480, params.toString());
            if (!StringUtils.isEmpty(response)) {
                JSONObject object = new JSONObject(response);
                String message = object.optString("message");
                if ("success".equals(message)) {
                    JSONObject json_data = object.getJSONObject("data");
                    // A success always reports no further pages.
                    result.hasMore = false;
                    parseUsers(json_data, result);
                    msgCode = 1059;
                }
            }
        } catch (Exception exception) {
            // Clears anything parsed before the exception. The message code stays 1060.
            result.users.clear();
            result.hasMore = false;
        }
        Message message = Message.obtain();
        message.what = msgCode;
        message.obj = result;
        handler.sendMessage(message);
    }
}

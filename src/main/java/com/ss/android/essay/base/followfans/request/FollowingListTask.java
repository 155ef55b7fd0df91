/*
 * Loads one page of the accounts a user follows and returns it to a Handler, in the same shape as
 * the followers list. Paging input is read from the shared UserListData, and parsed users, total,
 * hasMore and isRecommend are written back into it. The object goes back as obj with what 1055 on
 * success or 1056 otherwise.
 */
package com.ss.android.essay.base.followfans.request;

import android.os.Handler;
import android.os.Message;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.ApiThread;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.followfans.user.FansUser;
import com.ss.android.sdk.app.SpipeDataManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class FollowingListTask extends ApiThread {
    private long homepageUserId;
    private Handler handler;
    /**
     * The caller's object is filled in place and passed back in the message, so the caller must
     * not reuse it for another request until the reply arrives.
     */
    private UserListData result;

    public FollowingListTask(long homepageUserId, WeakHandler handler, UserListData result) {
        this.homepageUserId = homepageUserId;
        this.handler = handler;
        this.result = result;
    }

    /**
     * Parses only when total_cnt is positive. An empty users array switches to recommend_users and
     * sets isRecommend. A missing key throws JSONException, which run handles.
     */
    private void parseUsers(JSONObject json_data, UserListData result) throws JSONException {
        int total_count_text = json_data.optInt("total_cnt", 0);
        if (total_count_text > 0) {
            result.total = total_count_text;
            JSONArray jsonArray = json_data.getJSONArray("users");
            if (jsonArray == null || jsonArray.length() <= 0) {
                jsonArray = json_data.getJSONArray("recommend_users");
                result.isRecommend = true;
            }
            if (jsonArray != null) {
                int count = jsonArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    if (obj != null) {
                        FansUser user = new FansUser();
                        boolean isFollowed = obj.optBoolean("is_followed", false);
                        boolean isFollowing = obj.optBoolean("is_following", false);
                        user.avatarUrl = obj.optString("avatar_url");
                        user.signature = obj.optString("last_update");
                        user.userId = obj.optLong("user_id");
                        user.nickname = obj.optString("screen_name");
                        // following is taken from is_followed, not is_following.
                        user.following = isFollowed;
                        // Both flags true gives 3, is_following alone gives 1, and is_following
                        // false gives 2.
                        if (isFollowing) {
                            if (isFollowed)
                                user.relation = 3;
                            else
                                user.relation = 1;
                        } else
                            user.relation = 2;
                        result.users.add(user);
                    }
                }
            }
        }
    }

    @Override
    public void run() {
        // Starts at the failure code so every path except a fully parsed success reports 1056.
        int msgCode = 1056;
        try {
            UrlBuilder params = new UrlBuilder(SpipeDataManager.FOLLOWING_LIST_URL);
            if (homepageUserId > 0) {
                params.addParam("homepage_user_id", homepageUserId);
            }
            params.addParam("offset", result.offset);
            params.addParam("count", result.count);
            String response = NetworkUtils.executeGet(20480, params.toString());
            if (!StringUtils.isEmpty(response)) {
                JSONObject object = new JSONObject(response);
                String message = object.optString("message");
                if ("success".equals(message)) {
                    JSONObject json_data = object.getJSONObject("data");
                    result.hasMore = json_data.optBoolean("has_more", false);
                    parseUsers(json_data, result);
                    // Set only after parseUsers returns, so a parse exception leaves 1056.
                    msgCode = 1055;
                }
            }
        } catch (Exception exception) {
            // Partially parsed users are discarded, but total and isRecommend may keep values set
            // before the throw.
            result.users.clear();
            result.hasMore = false;
        }
        // The result object is sent on every path, so the handler always gets it back along with
        // the code.
        Message message = Message.obtain();
        message.what = msgCode;
        message.obj = result;
        handler.sendMessage(message);
    }
}

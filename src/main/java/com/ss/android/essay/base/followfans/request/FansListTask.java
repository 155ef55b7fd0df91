/*
 * Loads one page of a user's followers list on an ApiThread and hands it to a Handler. The shared
 * UserListData supplies offset and count and receives total, hasMore, isRecommend and the parsed
 * FansUser entries. The same object is returned as obj of message 1057, whether the request
 * succeeded or not.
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
public class FansListTask extends ApiThread {

    private long homepageUserId;
    private Handler handler;
    /**
     * Used as both input and output: paging values are read from it, parsed users are appended to
     * it, and it is the message payload.
     */
    private UserListData result;

    public FansListTask(long homepageUserId, WeakHandler handler, UserListData result) {
        this.homepageUserId = homepageUserId;
        this.handler = handler;
        this.result = result;
    }

    /**
     * Does nothing unless total_cnt is above zero. If users is empty, it reads recommend_users
     * instead and flags the result as a recommendation. With org.json, getJSONArray throws on a
     * missing key, and run's catch then empties the list.
     */
    private void parseUsers(JSONObject json_data, UserListData result)
            throws JSONException {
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
                        boolean isFollowing = obj.optBoolean("is_following", false);
                        boolean isFollowed = obj.optBoolean("is_followed", false);
                        user.avatarUrl = obj.optString("avatar_url");
                        user.signature = obj.optString("last_update");
                        user.userId = obj.optLong("user_id");
                        user.nickname = obj.optString("screen_name");
                        // isNewFan is read only in this parser, not in the following-list one.
                        user.isNewFan = obj.optBoolean("is_new_fan");
                        // following mirrors is_followed, while relation below combines both flags.
                        user.following = isFollowed;
                        // 1: following, 2: not following, 3: following each other
                        if (isFollowing) {
                            // For example, is_following true with is_followed false gives 1, and
                            // both true gives 3. Any entry with is_following false gets 2,
                            // whatever is_followed says.
                            if (isFollowed) {
                                user.relation = 3;
                            } else {
                                user.relation = 1;
                            }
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
        try {
            UrlBuilder params = new UrlBuilder(SpipeDataManager.FOLLOWED_LIST_URL);
            // A non-positive id leaves the parameter off the query entirely.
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
                    // hasMore is set before parsing, so a parse failure relies on the catch to
                    // reset it.
                    result.hasMore = json_data.optBoolean("has_more", false);
                    parseUsers(json_data, result);
                }
            }
        } catch (Exception exception) {
            // Users parsed before the failure are dropped. total and isRecommend keep any value
            // already written.
            result.users.clear();
            result.hasMore = false;
        }
        // The code is the same on every path, so the handler must read the result itself to tell a
        // failed load from an empty page.
        Message message = Message.obtain();
        message.what = 1057;
        message.obj = result;
        handler.sendMessage(message);
    }
}

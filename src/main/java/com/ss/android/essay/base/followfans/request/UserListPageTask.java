/*
 * Loads one page of the blocking list and posts it to a Handler. The UserListRequest supplies
 * offset and count and is filled with hasMore, total and the parsed users. It goes back as obj
 * with what 1061 on success or 1062 otherwise.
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
public class UserListPageTask extends ApiThread {
    private Handler handler;
    /**
     * Serves as both the paging input and the result payload.
     */
    private UserListRequest request;

    public UserListPageTask(WeakHandler handler, UserListRequest request) {
        this.handler = handler;
        this.request = request;
    }

    /**
     * Reads users directly with no recommend fallback. Nothing is added when total_cnt is zero or
     * below.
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
                        user.avatarUrl = obj.optString("avatar_url");
                        user.signature = obj.optString("last_update");
                        user.userId = obj.optLong("user_id");
                        user.nickname = obj.optString("screen_name");
                        // Every entry gets relation 1; no relation flags are read for this list.
                        user.relation = 1;
                        result.users.add(user);
                    }
                }
            }
        }
    }

    @Override
    public void run() {
        int msgCode = 1062;
        try {
            UrlBuilder params = new UrlBuilder(SpipeDataManager.BLOCKING_LIST_URL);
            // Only paging parameters are sent, with no user id.
            params.addParam("offset", request.offset);
            params.addParam("count", request.count);
            String response = NetworkUtils.executeGet(20480, params.toString());
            if (!StringUtils.isEmpty(response)) {
                JSONObject object = new JSONObject(response);
                String message = object.optString("message");
                if ("success".equals(message)) {
                    JSONObject json_data = object.getJSONObject("data");
                    request.hasMore = json_data.optBoolean("has_more", false);
                    parseUsers(json_data, request);
                    // Reached only after parsing completes, so a parse failure keeps 1062.
                    msgCode = 1061;
                }
            }
        } catch (Exception exception) {
            // Partially parsed users are dropped, and total may keep a value set before the
            // exception.
            request.users.clear();
            request.hasMore = false;
        }
        // The request object returns on every path, so the handler checks what to tell success
        // from failure.
        Message message = Message.obtain();
        message.what = msgCode;
        message.obj = request;
        handler.sendMessage(message);
    }
}

/*
 * Posts one or more user ids to a following endpoint and reports the outcome through a Handler.
 * When useAltUrl is true it uses ADD_FOLLOWING_URL; otherwise it uses CANCEL_FOLLOWING_URL. The
 * request always includes an app_name parameter. Fields are set by the caller, as UserInfoJob
 * does, before run(). The reply uses what 1005 or 1006, arg1 for the error code and obj for tag.
 */
package com.ss.android.essay.base.followfans.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.sdk.app.SpipeDataManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class UserInfoTask implements Runnable {
    public Context context;
    public Handler handler;
    public long[] userIds = null;
    public long singleUserId = 0L;
    public boolean useAltUrl = false;
    public Object tag = null;

    /**
     * A nonzero singleUserId is sent alone. Otherwise userIds is comma-joined, so {3, 8} becomes
     * "3,8". A null array with singleUserId 0 throws inside run's try.
     */
    private String joinUserIds() {
        String joined = null;
        if (singleUserId != 0) {
            joined = String.valueOf(singleUserId);
        } else {
            int size = userIds.length;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < size; i++) {
                if (i != 0)
                    sb.append(',');
                sb.append(userIds[i]);
            }
            joined = sb.toString();
        }
        return joined;
    }

    @Override
    public void run() {
        String url;
        // Defaults to failure. On success only the message code changes, so arg1 still reads 18.
        int errorCode = 18;
        int msgCode = 1006;

        try {
            if (useAltUrl) {
                url = SpipeDataManager.ADD_FOLLOWING_URL;
            } else {
                url = SpipeDataManager.CANCEL_FOLLOWING_URL;
            }

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            // Sent with every request, before the ids.
            params.add(new BasicNameValuePair("app_name", "joke_essay"));
            params.add(new BasicNameValuePair("user_ids", joinUserIds()));
            String response = NetworkUtils.executePost(10240, url, params);
            // A blank response maps to 17, as does any message other than success or error.
            if (StringUtils.isEmpty(response)) {
                errorCode = 17;
            } else {
                JSONObject object = new JSONObject(response);
                String message = object.optString("message");
                if ("success".equals(message)) {
                    msgCode = 1005;
                } else if ("error".equals(message)) {
                    JSONObject json_data = object.optJSONObject("data");
                    String error_name = json_data.optString("name");
                    // session_expired is the only error name given its own code, 105.
                    if ("session_expired".equals(error_name)) {
                        errorCode = 105;
                    }
                } else {
                    errorCode = 17;
                }
            }
        } catch (Throwable throwable) {
            // Covers network errors and malformed JSON alike; UrlUtils picks the code.
            errorCode = UrlUtils.getErrorCode(context, throwable);
        }
        Message message = handler.obtainMessage(msgCode);
        message.arg1 = errorCode;
        message.obj = tag;
        handler.sendMessage(message);
    }
}

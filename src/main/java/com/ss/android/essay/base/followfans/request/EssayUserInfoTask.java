/*
 * Posts one or more user ids to a blocking endpoint and reports the result through a Handler. The
 * caller fills the public fields first, then calls run(). When useAltUrl is true the ids go to
 * ADD_BLOCKING_URL; otherwise they go to CANCEL_BLOCKING_URL. Every run sends one message: what is
 * 1005 on success and 1006 otherwise, arg1 carries an error code, and obj carries tag.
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
public class EssayUserInfoTask implements Runnable {
    public Context context;
    public Handler handler;
    public long[] userIds = null;
    public long singleUserId = 0L;
    public boolean useAltUrl = false;
    public Object tag = null;

    /**
     * singleUserId wins whenever it is nonzero. Otherwise userIds is joined with commas, so {5, 7,
     * 9} becomes "5,7,9" and an empty array gives "".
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
        // Both start at failure values, and arg1 stays 18 even when the reply is a success.
        int errorCode = 18;
        int msgCode = 1006;

        try {
            if (useAltUrl) {
                url = SpipeDataManager.ADD_BLOCKING_URL;
            } else {
                url = SpipeDataManager.CANCEL_BLOCKING_URL;
            }

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("user_ids", joinUserIds()));
            String response = NetworkUtils.executePost(10240, url, params);
            // An empty body counts as failure with code 17.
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
                    if ("session_expired".equals(error_name)) {
                        errorCode = 105;
                    }
                } else {
                    errorCode = 17;
                }
            }
        } catch (Throwable throwable) {
            // Any throwable, including a JSON parse failure, is turned into an error code by
            // UrlUtils using the context.
            errorCode = UrlUtils.getErrorCode(context, throwable);
        }
        // The caller's tag comes back unchanged so the handler can match the reply to its request.
        Message message = handler.obtainMessage(msgCode);
        message.arg1 = errorCode;
        message.obj = tag;
        handler.sendMessage(message);
    }
}

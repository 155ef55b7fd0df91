/*
 * Fetches a user's points on a background thread and reports the outcome to a handler. run builds
 * the request URL from the shared PointsData, parses the JSON reply, writes the points into that
 * same object on success, and finally posts one message carrying the outcome code, an error code
 * and the data object. The caller starts the thread and reads the result only from the message.
 */
package com.ss.android.essay.base.main.points;

import android.content.Context;
import android.os.Message;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.newmedia.ApiConstants;
import com.ss.android.newmedia.UrlUtils;

import org.json.JSONObject;

public class PointsFetcher extends Thread {
    private WeakHandler replyHandler;
    private PointsData data;
    private Context context;

    public PointsFetcher(Context context, WeakHandler replyHandler, PointsData data) {
        super();
        this.replyHandler = replyHandler;
        this.data = data;
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        // what: 10001 on success, 10002 on failure; arg1 carries the error code
        int msgWhat = 10002;
        // Default error code, kept when the reply is empty or its message is neither success nor a
        // recognised error.
        int arg1 = 18;
        try {
            StringBuffer urlBuilder = new StringBuffer(ApiConstants.POINT_URL);
            // The user_id query parameter is only added for positive ids, so a zero or negative id
            // requests the URL unchanged.
            if (data.userId > 0) urlBuilder.append("?user_id=" + data.userId);
            // The first argument caps how much of the reply is read, here 20 KB.
            String response = NetworkUtils.executeGet(20 * 1024, urlBuilder.toString());
            if (!StringUtils.isEmpty(response)) {
                JSONObject json = new JSONObject(response);
                String message = json.optString("message");
                if ("success".equals(message)) {
                    msgWhat = 10001;
                    // A reply without a point field yields 0 rather than failing.
                    data.points = json.optInt("point", 0);
                } else if ("error".equals(message)) {
                    if ("session_expired".equals(json.optJSONObject("data")
                            .optString("name"))) {
                        arg1 = 105;
                    }
                }
            }
        } catch (Throwable t) {
            // Any exception, including JSON parse errors, is mapped to an error code while msgWhat
            // stays 10002.
            arg1 = UrlUtils.getErrorCode(context, t);
        }
        // Exactly one message is sent per run, success or not, and the same PointsData instance
        // travels back in obj so the receiver can tell which request answered.
        Message msg = replyHandler.obtainMessage(msgWhat);
        msg.arg1 = arg1;
        msg.obj = data;
        replyHandler.sendMessage(msg);
    }
}

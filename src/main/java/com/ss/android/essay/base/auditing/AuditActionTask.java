/*
 * Posts one audit action for a group id on a background thread and, for actions 8 and 6, forwards
 * the counts from the server reply to a handler. The request is tried at most twice. A second
 * attempt happens only when the failure maps to error code 13 or 14. Any reply, even an empty one,
 * ends the loop after the first attempt.
 */
package com.ss.android.essay.base.auditing;

import android.content.Context;
import android.os.Message;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.ApiThread;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.newmedia.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AuditActionTask extends ApiThread {
    private Context context;
    private final WeakHandler messageHandler;
    
    private long groupId;
    private int action;

    public AuditActionTask(Context context, WeakHandler messageHandler, long groupId, int action) {
        this.groupId = groupId;
        this.action = action;
        // Keeps the application context, so the running thread holds no reference to the caller's
        // Activity.
        this.context = context.getApplicationContext();
        this.messageHandler = messageHandler;
    }

    @Override
    public void run() {
        for (int i = 0; i < 2; i++) {
            try {
                StringBuffer sb = new StringBuffer("http://service.example/essay/auditing/action/");
                
                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

                params.add(new BasicNameValuePair("group_id", String.valueOf(groupId)));
                params.add(new BasicNameValuePair("action", String.valueOf(action)));

                String response = NetworkUtils.executePost(20480, sb.toString(), params);

                if (!StringUtils.isEmpty(response)) {
                    // Only these two actions read the reply; for others, such as 2 sent by a left
                    // swipe, the reply is discarded.
                    if (action == 8 || action == 6) {
                        // A malformed reply throws here and lands in the catch below, where its
                        // mapped error code decides whether the loop retries or stops.
                        JSONObject responseJson = new JSONObject(response);
                        String message = responseJson.optString("message");
                        // With a null handler, as SwipeListener passes, no message is sent even on
                        // success.
                        if ("success".equals(message) && null != messageHandler) {
                            Message msg = messageHandler.obtainMessage(10009);
                            ActionCounts counts = new ActionCounts();
                            counts.setBuryCount(responseJson.optInt("bury_count"));
                            counts.setDiggCount(responseJson.optInt("digg_count"));
                            msg.obj = counts;
                            messageHandler.sendMessage(msg);
                        }
                    }
                }
                break;
            } catch (Throwable throwable) {
                int errorCode = UrlUtils.getErrorCode(context, throwable);
                switch (errorCode) {
                case 13:
                case 14:
                    // 出错时重试一次
                    continue;
                }
                break;
            }
        }
    }
}

/*
 * Asks the server whether there are new private messages past the manager's latest cursor and
 * reports to the handler as what 3. On success the TaskResult code is 0 and hasNewMessage is set;
 * an empty or unsuccessful response gives 17. On an exception, the code and a readable
 * errorMessage come from UrlUtils. The request runs synchronously in run, so the task belongs on a
 * background thread.
 */
package com.ss.android.essay.base.pm.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.ResponseUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.essay.base.pm.manager.PrivateMessageManager;
import com.ss.android.newmedia.UrlUtils;

import org.json.JSONObject;

public class MessageCheckTask implements Runnable {

    private Context context;
    private Handler handler;
    private MessageRequest request;

    public MessageCheckTask(Context context, MessageRequest request, Handler handler) {
        this.context = context;
        this.request = request;
        this.handler = handler;
    }

    private void sendResult(TaskResult result) {
        Message msg = handler.obtainMessage(3);
        msg.obj = result;
        handler.sendMessage(msg);
    }

    @Override
    public void run() {
        TaskResult result = new TaskResult();
        // The cursor is read from PrivateMessageManager when the task runs, not when it is
        // constructed.
        UrlBuilder builder = new UrlBuilder("http://api.example/message/check/v1/");
        PrivateMessageManager pmManager = PrivateMessageManager.getInstance();
        builder.addParam("message_cursor", pmManager.getLatestCursor());
        String url = builder.build();
        try {
            String content = NetworkUtils.executeGet(0, url);
            if (StringUtils.isEmpty(content)) {
                result.code = 17;
                sendResult(result);
            } else {
                JSONObject json = new JSONObject(content);
                if (!ResponseUtils.isSuccess(json)) {
                    result.code = 17;
                    sendResult(result);
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                result.code = 0;
                // A missing flag reads as false, meaning no new messages.
                result.hasNewMessage = ResponseUtils.optBoolean(data, "has_new_message", false);
                sendResult(result);
            }
        } catch (Exception e) {
            result.code = UrlUtils.getErrorCode(context, e);
            result.errorMessage = context.getResources().getString(
                    UrlUtils.getErrorMessageRes(result.code));
            sendResult(result);
        }
    }

}

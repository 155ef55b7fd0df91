/*
 * Deletes the conversation with one user by sending a GET to the delete endpoint, with
 * request.userId as related_user_id, and reports the outcome to a Handler. Every path ends by
 * posting a TaskResult: code 0 on success, 17 when the body is empty or the server reports
 * failure, or an error code and message derived from any thrown exception.
 */
package com.ss.android.essay.base.pm.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.ResponseUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.UrlUtils;

import org.json.JSONObject;

public class DeleteConversationTask implements Runnable{

    private Context context;
    private MessageRequest request;
    private Handler handler;

    public DeleteConversationTask(Context context, MessageRequest request, Handler handler) {
        this.context = context;
        this.request = request;
        this.handler = handler;
    }

    private void sendResult(TaskResult result) {
        // Message what 4 is how the handler tells a delete result apart, and the TaskResult rides
        // in obj.
        Message msg = handler.obtainMessage(4);
        msg.obj = result;
        handler.sendMessage(msg);
    }

    @Override
    public void run() {
        TaskResult result = new TaskResult();
        // The original request is echoed back so the receiver can tell which conversation the
        // result belongs to.
        result.request = request;
        UrlBuilder builder = new UrlBuilder("https://api.example/message/conversation/delete/");
        builder.addParam("related_user_id", request.userId);
        String url = builder.toString();
        try {
            String response = NetworkUtils.executeGet(0, url);
            if(StringUtils.isEmpty(response)) {
                // Code 17 covers both an empty body and a server-reported failure, and no
                // errorMessage is set on either path.
                result.code = 17;
                sendResult(result);
                return;
            }

            JSONObject obj = new JSONObject(response);
            if(!ResponseUtils.isSuccess(obj)) {
                result.code = 17;
                sendResult(result);
                return;
            }

            result.code = 0;
            sendResult(result);
        } catch (Exception e) {
            // Network and JSON parse failures both land here, and UrlUtils maps the exception to a
            // code that also selects the string resource for errorMessage.
            result.code = UrlUtils.getErrorCode(context, e);
            result.errorMessage = context.getResources().getString(UrlUtils.getErrorMessageRes(result.code));
            sendResult(result);
        }
    }
}

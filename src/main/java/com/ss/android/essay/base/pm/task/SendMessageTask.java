/*
 * Sends one Message2 to the server as GET parameters, records the outcome in the local
 * ChannelCache, and posts a TaskResult to a WeakHandler as message what 1. On success the server's
 * id, create time and content, plus image fields for type 2, are filled into a copy of the
 * message, which is marked status 1. When the server reports failure or an exception is thrown,
 * the copy is saved with status 5. When the response body is empty, the task posts code 17 and
 * saves nothing.
 */
package com.ss.android.essay.base.pm.task;

import android.content.Context;
import android.os.Message;

import com.ss.android.common.ResponseUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.database.ChannelCache;
import com.ss.android.essay.base.pm.message.Message2;
import com.ss.android.newmedia.data.ImageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SendMessageTask implements Runnable{

    private Context context;
    private Message2 message;
    private WeakHandler handler;

    public SendMessageTask(Context ctx, Message2 message, WeakHandler handler) {
        this.context = ctx;
        this.message = message;
        this.handler = handler;
    }

    private void sendResult(TaskResult result) {
        // Message what 1 marks a send result for the handler.
        Message msg = handler.obtainMessage(1);
        msg.obj = result;
        handler.sendMessage(msg);
    }

    @Override
    public void run() {
        // saveMessages takes a list, so each path wraps the single result message in this list.
        List<Message2> messages = new ArrayList<Message2>();
        TaskResult result = new TaskResult();
        try {
            // The result works on a copy of the message, and the caller's object is not changed.
            // The clientId is also sent as local_id.
            result.message.clientId = message.clientId;
            result.message.messageId = message.messageId;
            result.message.copyFrom(message);
            UrlBuilder builder = new UrlBuilder("https://api.example/message/send/v1/");
            builder.addParam("local_id", message.clientId);
            builder.addParam("type", message.type);
            builder.addParam("content", message.text);
            builder.addParam("to_type", message.toType);
            builder.addParam("to_id", message.toId);
            // Image messages carry the uploaded image uri
            if (message.type == 2) {
                builder.addParam("image_uri", message.extraText);
            }
            String response = NetworkUtils.executeGet(0, builder.build());
            if(StringUtils.isEmpty(response)) {
                // Unlike the other failure paths, an empty body returns without setting status 5
                // or writing to the cache.
                result.code = 17;
                sendResult(result);
                return;
            }

            JSONObject obj = new JSONObject(response);
            if(!ResponseUtils.isSuccess(obj)) {
                // On a server-reported failure, data supplies the error code (18 if absent) and
                // the description shown to the user. If data itself is missing, the dereference
                // throws and the catch block records the same failed state with code 18.
                JSONObject data = obj.optJSONObject("data");
                result.code = data.optInt("code", 18);
                result.errorMessage = data.optString("description");
                result.message.status = 5;
                messages.add(result.message);
                ChannelCache.getInstance(context).saveMessages(messages);
                sendResult(result);
                return;
            }

            JSONObject data = obj.optJSONObject("data");
            // The server-assigned id replaces the local messageId before the message is saved.
            long id = data.optLong("id");
            result.message.messageId = id;
            result.message.createTime = data.optLong("create_time");
            JSONObject content = data.optJSONObject("content");
            result.message.url = content.optString("url");
            // The whole content object is kept as a string alongside the parsed url.
            result.message.rawContent = content.toString();
            // Large and thumb image info and the gif flag are parsed only for image messages (type
            // 2).
            if (result.message.type == 2) {
                result.message.largeImage = ImageInfo.fromJson(content.optJSONObject("large_image"), false);
                result.message.thumbImage = ImageInfo.fromJson(content.optJSONObject("thumb_image"), false);
                result.message.isGif = content.optBoolean("is_gif");
            }
            result.message.status = 1;
            // has_new_message defaults to false when the server omits it.
            result.hasNewMessage = ResponseUtils.optBoolean(data, "has_new_message", false);
            result.code = 0;
            messages.add(result.message);
            ChannelCache.getInstance(context).saveMessages(messages);
            sendResult(result);
        } catch (Exception e) {
            // Any exception, including a missing content object on the success path, saves the
            // message as failed (status 5) with code 18.
            result.message.status = 5;
            result.code = 18;
            messages.add(result.message);
            ChannelCache.getInstance(context).saveMessages(messages);
            sendResult(result);
        }
    }
}

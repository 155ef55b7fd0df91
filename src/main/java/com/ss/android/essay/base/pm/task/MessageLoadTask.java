/*
 * Loads private-message data in the background and reports every result to the handler as what 2,
 * with the request attached so the receiver knows which load finished. Type 1 reads the
 * conversation list from ChannelCache, and type 2 reads up to count cached messages for a user.
 * Types 3 and 4 fetch a page from the server, parse it into Message2 objects, save them to the
 * cache and return them. Any other type sends nothing.
 */
package com.ss.android.essay.base.pm.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.ResponseUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.database.ChannelCache;
import com.ss.android.essay.base.pm.message.Message2;
import com.ss.android.newmedia.UrlUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息列表后台任务：
 * <ul>
 * <li>加载消息列表<li>
 * <li>加载会话列表</li>
 * </ul>
 * 
 */
public class MessageLoadTask implements Runnable {

    private Context context;
    private MessageRequest request;
    private Handler handler;

    public MessageLoadTask(Context context, MessageRequest request, Handler handler) {
        this.context = context;
        this.request = request;
        this.handler = handler;
    }

    private void sendResult(TaskResult result) {
        Message msg = handler.obtainMessage(2);
        msg.obj = result;
        handler.sendMessage(msg);
    }

    @Override
    public void run() {
        TaskResult result = new TaskResult();
        int type = request.type;
        result.request = request;
        if (1 == type) {
            // session list
            result.sessions.addAll(ChannelCache.getInstance(context).getConversations());
            result.code = 0;
            sendResult(result);
        } else if (2 == type) {
            // from local cache
            result.messages.addAll(ChannelCache.getInstance(context).getMessages(request.userId,
                    request.count));
            result.code = 0;
            sendResult(result);
        } else if (4 == type || 3 == type) {
            // from server
            UrlBuilder spec = new UrlBuilder("http://api.example/message/get/v1/");
            spec.addParam("message_cursor", request.cursor);
            spec.addParam("count", request.count);
            spec.addParam("from_id", request.userId);
            spec.addParam("from_type", request.fromType);
            // Supported types are joined with commas, so {1, 2} becomes "1,2"; a null or empty
            // array sends an empty value.
            StringBuilder typeBuilder = new StringBuilder();
            if (null != request.supportTypes && request.supportTypes.length > 0) {
                typeBuilder.append(request.supportTypes[0]);
                for (int i = 1; i < request.supportTypes.length; i++) {
                    typeBuilder.append(",").append(request.supportTypes[i]);
                }
            }
            spec.addParam("support_type", typeBuilder.toString());
            // The device screen width is sent along with the query.
            spec.addParam("screen_width", ViewUtils.getScreenWidth(context));
            String url = spec.build();
            try {
                String content = NetworkUtils.executeGet(0, url);
                // An empty body, or a response ResponseUtils rejects, gives code 17 with no
                // messages.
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
                    JSONObject data = json.getJSONObject("data");
                    // A missing has_more flag reads as true, meaning more pages are available.
                    result.hasMore = ResponseUtils.optBoolean(data, "has_more", true);
                    JSONArray array = data.getJSONArray("message_list");
                    int count = array.length();
                    ArrayList<Message2> messages = new ArrayList<Message2>();
                    // Messages keep the server's order. A malformed entry throws and sends the
                    // whole page to the error branch.
                    for (int i = 0; i < count; i++) {
                        JSONObject messageJson = array.getJSONObject(i);
                        Message2 message = new Message2();
                        message.parseJson(messageJson);
                        messages.add(message);
                    }
                    result.code = 0;
                    result.messages.addAll(messages);
                    // Messages are saved to the cache before the result is sent, so any cache read
                    // made after the result arrives follows the save.
                    ChannelCache.getInstance(context).saveMessages(messages);
                    sendResult(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The error code and its message text come from UrlUtils, based on the exception.
                result.code = UrlUtils.getErrorCode(context, e);
                result.errorMessage = context.getResources().getString(
                        UrlUtils.getErrorMessageRes(result.code));
                sendResult(result);
            }
        }
    }
}

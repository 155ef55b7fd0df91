/*
 * Deletes one message. It removes the message from the local ChannelCache first, then posts its id
 * as msg_ids to the server. Nothing is reported back, and a network failure is only printed, so
 * the local deletion stands either way.
 */
package com.ss.android.essay.base.pm.task;

import android.content.Context;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.essay.base.database.ChannelCache;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 删除消息后台任务：
 * <ul>
 * <li>从本地缓存删除</li>
 * <li>通知server</li>
 * </ul>
 * 
 */
public class MessageDeleteTask implements Runnable {

    private Context context;
    private long messageId;

    public MessageDeleteTask(Context context, long messageId) {
        this.context = context;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        ChannelCache.getInstance(context).deletePm(messageId);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(1);
        params.add(new BasicNameValuePair("msg_ids", String.valueOf(messageId)));
        try {
            NetworkUtils.executePost(51200, "http://api.example/message/delete/", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Uploads an image message's file in the background and reports to a WeakHandler. uploadFile posts
 * the file as a multipart part named file, while UploadProgressListener sends progress as what 6.
 * It then sends a TaskResult carrying a copy of the message as what 5. Code 0 means the server
 * accepted the file and extraText holds the returned uri. Code 17 means an empty or unsuccessful
 * response, and code 15 means an exception.
 */
package com.ss.android.essay.base.pm.task;

import android.os.Message;

import com.ss.android.common.ResponseUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.pm.message.Message2;

import java.io.File;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

/**
 * 上传图片后台任务
 * 
 */
public class ImageUploadTask implements Runnable {

    /**
     * Package-visible so UploadProgressListener can post progress to the same handler.
     */
    WeakHandler handler;
    private Message2 message;

    public ImageUploadTask(WeakHandler handler, Message2 message) {
        this.handler = handler;
        this.message = message;
    }

    private void sendResult(TaskResult result) {
        Message msg = handler.obtainMessage(5);
        msg.obj = result;
        handler.sendMessage(msg);
    }

    private void uploadFile(String filePath) {
        TaskResult result = new TaskResult();
        result.message.messageId = message.messageId;
        result.message.clientId = message.clientId;
        result.message.copyFrom(message);
        try {
            UploadProgressListener listener = new UploadProgressListener(this);
            File file = new File(filePath);
            long size = file.length();
            // The entity is built with the file length and the message id, so progress can be
            // reported for this message.
            UploadEntity entity = new UploadEntity<>(listener, size, result.message.messageId);
            // body部分
            FileBody body = new FileBody(file);
            entity.addPart("file", body);
            String content = NetworkUtils.postMultipart(10485760,
                    "https://api.example/message/upload/", entity);
            // An empty response fails with status 5, which lets the row offer a resend.
            if (StringUtils.isEmpty(content)) {
                result.code = 17;
                result.message.status = 5;
                sendResult(result);
            } else {
                JSONObject json = new JSONObject(content);
                if (!ResponseUtils.isSuccess(json)) {
                    result.code = 17;
                    sendResult(result);
                    return;
                }
                JSONObject data = json.getJSONObject("data");
                result.message.extraText = data.optString("uri");
                result.code = 0;
                sendResult(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.message.status = 5;
            result.code = 15;
            sendResult(result);
        }
    }

    @Override
    public void run() {
        // Only type 2 messages have an image path. For any other type the path is null, new File
        // throws, and the catch reports code 15 with status 5.
        String filePath = message.type == 2 ? message.image.mUri : null;
        uploadFile(filePath);
    }

}

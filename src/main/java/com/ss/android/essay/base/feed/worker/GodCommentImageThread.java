/*
 * Requests the god comment image for one group id and reports back through a WeakHandler. Message
 * 4331 carries the URL in obj, with width in arg1 and height in arg2; a failed status, a missing
 * URL, a bad size or any exception sends 4332 with no payload.
 */
package com.ss.android.essay.base.feed.worker;

import android.os.Message;

import com.ss.android.common.ApiThread;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.ApiThread;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.common.util.WeakHandler;

import org.json.JSONObject;

public class GodCommentImageThread extends ApiThread {
    private WeakHandler handler;

    private long groupId;

    public GodCommentImageThread(WeakHandler handler, long groupId) {
        this.groupId = groupId;
        this.handler = handler;
    }

    private void sendFailure() {
        final Message msg = handler.obtainMessage(4332);
        msg.sendToTarget();
    }

    @Override
    public void run() {
        final UrlBuilder builder = new UrlBuilder("http://api.example/app/service/god_comment_image/");
        builder.addParam("group_id", groupId);

        try {
            String op = NetworkUtils.executeGet(512000, builder.build());
            if (Logger.debug())
                Logger.d(this.getClass().getSimpleName(), op);
            // A body that is not valid JSON throws, and the catch then reports failure.
            JSONObject obj = new JSONObject(op);
            if(!com.ss.android.common.ResponseUtils.isSuccess(obj)){
                sendFailure();
            }else{
                JSONObject data = obj.optJSONObject("data");
                // A missing data object is treated the same as an empty URL.
                String url = data == null ? null : data.optString("url");

                if(StringUtils.isEmpty(url)){
                    sendFailure();
                }else{
                    int width = data.optInt("width", 0);
                    int height = data.optInt("height", 0);

                    // Missing keys default to 0, so an image with no size counts as a failure.
                    if(width <= 0 || height <= 0){
                        sendFailure();
                    }else {
                        final Message msg = handler.obtainMessage(4331);
                        msg.arg1 = width;
                        msg.arg2 = height;
                        msg.obj = url;
                        msg.sendToTarget();
                    }
                }
            }
        } catch (Exception e) {
            // The exception is logged only in debug builds, and the handler always receives the
            // failure message.
            if(Logger.debug()) Logger.d(this.getClass().getSimpleName(), "exception = " + e.toString());
            sendFailure();
        }
    }
}

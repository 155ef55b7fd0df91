/*
 * Deletes comments on the server from a background thread. It handles either one id, with an
 * optional retry and a Handler report, or a list of ids sent one after another with no report. In
 * single mode the server's message field decides the outcome: success sends 1011 with the comment
 * id, and anything else sends 1012 with an error code in arg1 and any error name in obj.
 */
package com.ss.android.sdk.app;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.ApiThread;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.newmedia.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DeleteCommentThread extends ApiThread
{

    /**
     * Passing retry as true allows two attempts instead of one.
     */
    public DeleteCommentThread(Context context, Handler handler, long commentId, boolean retry)
    {
        super("DeleteCommentThread");
        context1 = context == null ? null : context.getApplicationContext();
        this.handler = handler;
        this.commentId = commentId;
        this.retry = retry;
    }

    /**
     * List form: no handler and no retry, so failures are not reported.
     */
    public DeleteCommentThread(Context context, List<Long> commentIds)
    {
        super("DeleteCommentThread");
        context1 = context == null ? null : context.getApplicationContext();
        handler = null;
        retry = false;
        this.commentIds = commentIds;
        batchMode = true;
    }

    @Override
    public void run()
    {
        List<BasicNameValuePair> params = new ArrayList<>();
        String url = SpipeDataManager.DELETE_COMMENT_URL;
        if (!batchMode)
        {
            params.add(new BasicNameValuePair("comment_id", String.valueOf(commentId)));
            int maxTries;
            if (retry)
                maxTries = 2;
            else
                maxTries = 1;
            int attempt = 0;
            // errorName stays empty unless the server answers error with a data object that has a
            // name.
            String errorName = "";
            // e.g. with retry set and two thrown errors of code 13, both attempts run and result
            // becomes 13 once attempt reaches 2.
            int lastError = 18;
            int result;
            while (true)
            {
                if (attempt >= maxTries)
                {
                    result = lastError;
                    break;
                }
                try
                {
                    String response = NetworkUtils.executePost(0x2000, url, params);
                    // An empty reply fails at once with 18, without retry.
                    if (response == null || response.length() == 0)
                    {
                        result = 18;
                        break;
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws when message is missing, which sends control to the catch
                    // and gives an error code.
                    String status = jsonObject.getString("message");
                    if (!"success".equals(status))
                    {
                        int error;
                        // The error message maps to 18 and any other non-success message to 17;
                        // neither is retried.
                        if ("error".equals(status))
                        {
                            JSONObject data = jsonObject.optJSONObject("data");
                            if (data != null)
                                errorName = data.optString("name");
                            error = 18;
                        } else
                        {
                            error = 17;
                        }
                        Logger.w("snssdk", "comment_action error: " + response);
                        result = error;
                        break;
                    }
                    if (handler != null)
                    {
                        Message message = handler.obtainMessage(1011);
                        message.obj = commentId;
                        handler.sendMessage(message);
                        return;
                    }
                    lastError = 18;
                }
                catch (Throwable throwable)
                {
                    lastError = UrlUtils.getErrorCode(context1, throwable);
                }
                // only error codes 13, 14 and 15 are retried
                if (lastError != 13 && lastError != 15 && lastError != 14)
                {
                    result = lastError;
                    break;
                }
                attempt++;
            }
            if (handler != null)
            {
                Message message = handler.obtainMessage(1012);
                message.arg1 = result;
                message.obj = errorName;
                handler.sendMessage(message);
            }
            return;
        }
        // List mode: ids are posted in order and replies are ignored; the first exception stops
        // the rest of the list.
        try
        {
            if (commentIds != null && !commentIds.isEmpty())
            {
                int size = commentIds.size();
                for (int index = 0; index < size; index++)
                {
                    // The parameters are rebuilt for each id, so only one comment_id is sent each
                    // time.
                    params.clear();
                    params.add(new BasicNameValuePair("comment_id", String.valueOf(commentIds.get(index))));
                    NetworkUtils.executePost(0x2000, url, params);
                }
            }
        }
        catch (Throwable ignored) { }
    }

    private final Context context1;
    private long commentId;
    private List<Long> commentIds;
    private final Handler handler;
    private final boolean retry;
    /**
     * Set only by the list constructor; it decides which branch run takes.
     */
    private boolean batchMode = false;
}

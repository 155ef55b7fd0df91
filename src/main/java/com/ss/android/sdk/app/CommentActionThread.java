/*
 * Posts an action on one comment to the server from a background thread and reports the result
 * through a Handler. The reply's counts and flags are written into a CommentActionState, which is
 * the message obj in both cases: message 1011 when the API call succeeded, or message 1012 with
 * resultCode set otherwise.
 */
package com.ss.android.sdk.app;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.ApiThread;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.sdk.ItemKey;
import com.ss.android.sdk.model.Comment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CommentActionThread extends ApiThread
{

    public CommentActionThread(Context context, Handler handler, String action, Comment comment, long l)
    {
        this(context, handler, action, comment, new ItemKey(l));
    }

    /**
     * The comment must be non-null because its id is read here; a null ItemKey leaves out the
     * group and item ids.
     */
    public CommentActionThread(Context context, Handler handler, String action, Comment comment, ItemKey itemKey)
    {
        super("CommentActionThread");
        appContext = context.getApplicationContext();
        this.handler = handler;
        state = new CommentActionState(action, comment.commentId, new WeakReference<>(comment));
        params = itemKey;
    }

    @Override
    public void run()
    {
        // Stays 18 for an empty action, an empty reply or a failed API result; only a thrown error
        // replaces it.
        int errorCode = 18;
        try
        {
            if (!StringUtils.isEmpty(state.action))
            {
                List<BasicNameValuePair> list = new ArrayList<>();
                list.add(new BasicNameValuePair("comment_id", String.valueOf(state.commentId)));
                list.add(new BasicNameValuePair("action", state.action));
                // Group and item ids are sent only with a positive localId; group_id uses the
                // local id and item_id the remote one.
                if (params != null && params.localId > 0L)
                {
                    list.add(new BasicNameValuePair("group_id", String.valueOf(params.localId)));
                    list.add(new BasicNameValuePair("item_id", String.valueOf(params.remoteId)));
                }
                String response = NetworkUtils.executePost(0x2000, SpipeDataManager.COMMENT_ACTION_URL, list);
                if (response != null && response.length() != 0)
                {
                    JSONObject jsonObject = new JSONObject(response);
                    state.succeeded = isApiSuccess(jsonObject);
                    if (!state.succeeded)
                    {
                        Logger.d("snssdk", "comment_action error: " + response);
                    } else
                    {
                        // A non-empty action_exist marks the state as not succeeded, but 1011 is
                        // still sent because the API call itself worked.
                        state.actionExists = jsonObject.optString("action_exist");
                        if (!StringUtils.isEmpty(state.actionExists))
                            state.succeeded = false;
                        state.diggCount = jsonObject.optInt("digg_count", -1);
                        state.buryCount = jsonObject.optInt("bury_count", -1);
                        state.userDigg = jsonObject.optInt("user_digg", -1);
                        state.userBury = jsonObject.optInt("user_bury", -1);
                        if (handler != null)
                        {
                            Message message = handler.obtainMessage(1011, state);
                            handler.sendMessage(message);
                            // Returning here skips the failure message below.
                            return;
                        }
                    }
                }
            }
        }
        catch (Throwable throwable)
        {
            // Parsing and network errors end up here and are reported with the code that UrlUtils
            // derives.
            errorCode = UrlUtils.getErrorCode(appContext, throwable);
        }
        if (handler != null)
        {
            state.resultCode = errorCode;
            Message message = handler.obtainMessage(1012, state);
            handler.sendMessage(message);
        }
    }

    private final Context appContext;
    private final Handler handler;
    private final ItemKey params;
    private final CommentActionState state;
}

/*
 * Sends item actions to the server on a background thread and reports the outcome to a Handler. A
 * single ActionData is built either from a share card or from a media item with an optional ad id
 * and platform list, while an ActionDataBatch holds one ActionData per item. run passes each
 * ActionData through performAction, which builds form parameters, retries on two error codes and
 * copies counts and flags from the JSON reply onto it. Single runs send message 1005 or 1006 with
 * the ActionData; batch runs mark each entry and send one 1033 message with the whole batch.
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
import com.ss.android.sdk.MediaItem;
import com.ss.android.sdk.model.ChannelInfo;
import com.ss.android.sdk.model.ShareCard;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActionThread extends ApiThread
{

    /**
     * Keeps the context as given, not its application context, and builds the ActionData from the
     * share card; setSource can then set its iconUrl before the thread runs.
     */
    public ActionThread(Context context, Handler handler, String s, long l, ShareCard shareCard, int retryCount)
    {
        this.context = context;
        this.handler = handler;
        actionData = new ActionData(s, l, shareCard);
        this.retryCount = retryCount;
    }

    /**
     * Uses the application context so the thread does not hold on to an Activity; actionId is sent
     * as ad_id only when it is positive.
     */
    public ActionThread(Context context, Handler handler, String s, long l, MediaItem mediaItem, long actionId,
            List<ChannelInfo> platforms, int retryCount)
    {
        super("ActionThread2");
        this.context = context.getApplicationContext();
        this.handler = handler;
        actionData = new ActionData(s, l, mediaItem, platforms);
        actionData.actionId = actionId;
        this.retryCount = retryCount;
    }

    /**
     * Batch form: retryCount keeps its default of 1, so each item gets a single attempt even when
     * it fails with a retried code.
     */
    public ActionThread(Context context, Handler handler, String s, long l, List<? extends MediaItem> items,
            List<ChannelInfo> platforms)
    {
        super("ActionThread2");
        this.context = context.getApplicationContext();
        this.handler = handler;
        batch = new ActionDataBatch(s, l, items, platforms);
        isBatch = true;
    }

    /**
     * Joins the channel names with commas, e.g. names a and b give "a,b"; a null or empty list
     * gives an empty string, which makes performAction leave out the platform parameter.
     */
    private static String joinIds(List<ChannelInfo> list)
    {
        StringBuilder builder = new StringBuilder();
        if (list != null)
        {
            boolean first = true;
            for (ChannelInfo channelInfo : list)
            {
                if (!first)
                    builder.append(",");
                builder.append(channelInfo.name);
                first = false;
            }
        }
        return builder.toString();
    }

    /**
     * Returns true only when a non-empty reply was parsed and either the API call succeeded or a
     * platform list was sent; position is reset to 18 at the start of each attempt and overwritten
     * with the error code when an exception is not retried.
     */
    private static boolean performAction(ActionData act_data, Context context, int maxTries)
    {
        boolean done = false;
        int attempt = 0;
        // A maxTries of 0 or less skips the loop, so act_data is left untouched and false is
        // returned.
        while (attempt < maxTries)
        {
            act_data.position = 18;
            try
            {
                // An empty key sends nothing and ends with false, leaving position at 18.
                if (!StringUtils.isEmpty(act_data.key))
                {
                    ArrayList<BasicNameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("action", act_data.key));
                    boolean hasPlatforms;
                    // Web item actions send only the share URL and never carry platforms; other
                    // actions identify the group item and may add source, tag, ad_id and platform.
                    if (ActionData.ActionType.WebItemAction.equals(act_data.type))
                    {
                        params.add(new BasicNameValuePair("url", act_data.webItem.getShareUrl()));
                        hasPlatforms = false;
                    } else
                    {
                        params.add(new BasicNameValuePair("group_id", String.valueOf(act_data.groupItem.remoteId)));
                        if (!StringUtils.isEmpty(act_data.iconUrl))
                            params.add(new BasicNameValuePair("source", act_data.iconUrl));
                        params.add(new BasicNameValuePair("item_id", String.valueOf(act_data.groupItem.remoteId)));
                        String tag = act_data.groupItem.getTag();
                        if (!StringUtils.isEmpty(tag))
                            params.add(new BasicNameValuePair("tag", tag));
                        if (act_data.actionId > 0L)
                            params.add(new BasicNameValuePair("ad_id", String.valueOf(act_data.actionId)));
                        String platforms = joinIds(act_data.groupItems);
                        if (!StringUtils.isEmpty(platforms))
                        {
                            params.add(new BasicNameValuePair("platform", platforms));
                            hasPlatforms = true;
                        } else
                        {
                            hasPlatforms = false;
                        }
                    }
                    // A null or empty reply ends the loop with false and no retry.
                    String response = NetworkUtils.executePost(0x5000, SpipeDataManager.ITEM_ACTION_URL, params);
                    if (response != null && response.length() != 0)
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean success = isApiSuccess(jsonObject);
                        // enabled starts true and is cleared when the reply names an existing
                        // action in action_exist; any count missing from the reply is stored as
                        // -1.
                        act_data.enabled = true;
                        act_data.title = jsonObject.optString("action_exist");
                        if (!StringUtils.isEmpty(act_data.title))
                            act_data.enabled = false;
                        act_data.pageIndex = jsonObject.optInt("digg_count", -1);
                        act_data.pageSize = jsonObject.optInt("bury_count", -1);
                        act_data.offset = jsonObject.optInt("repin_count", -1);
                        act_data.limit = jsonObject.optInt("comment_count", -1);
                        act_data.maxCount = jsonObject.optInt("like_count", -1);
                        // Without platforms, an unsuccessful reply clears enabled and returns
                        // false; with platforms the call counts as done even when it failed, and
                        // visible records whether it succeeded.
                        if (!hasPlatforms && !success)
                        {
                            act_data.enabled = false;
                        } else
                        {
                            if (hasPlatforms)
                            {
                                act_data.visible = success;
                                act_data.subtitle = jsonObject.optString("expired_platform", null);
                                // On a failed platform call priority defaults to 18, becomes 108
                                // for session_expired when an expired_platform is named and 105
                                // for session_expired without one; other errors with a data object
                                // are only logged.
                                if (!act_data.visible)
                                {
                                    act_data.priority = 18;
                                    JSONObject data = jsonObject.optJSONObject("data");
                                    if (data != null)
                                    {
                                        if ("session_expired".equals(data.optString("name")))
                                        {
                                            if (!StringUtils.isEmpty(act_data.subtitle))
                                                act_data.priority = 108;
                                            else
                                                act_data.priority = 105;
                                        } else
                                        {
                                            Logger.e("snssdk", "item action error: " + response);
                                        }
                                    }
                                }
                            }
                            done = true;
                        }
                    }
                }
            }
            catch (Throwable throwable)
            {
                int errorCode = UrlUtils.getErrorCode(context, throwable);
                // error codes 13 and 14 are worth another attempt
                if (errorCode == 13 || errorCode == 14)
                {
                    // When the last allowed attempt fails this way, the loop condition ends it
                    // with position still 18 and false returned.
                    attempt++;
                    continue;
                }
                // Any other error stops at once, storing its code in position.
                act_data.position = UrlUtils.getErrorCode(context, throwable);
            }
            // Reached after every attempt that did not throw a retried error, so success, an empty
            // reply and an empty key all end the loop.
            break;
        }
        return done;
    }

    /**
     * Sets iconUrl, which performAction sends as source; on a batch thread actionData is null and
     * nothing happens.
     */
    public void setSource(String s)
    {
        if (actionData != null)
            actionData.iconUrl = s;
    }

    @Override
    public void run()
    {
        // Batch: each ActionData gets actionCount 1005 or 1006 from its own result, and one 1033
        // message carries the batch; with a null handler the requests are still sent but nothing
        // is reported.
        int what = 1005;
        if (isBatch)
        {
            int size = batch.actions.size();
            for (int index = 0; index < size; index++)
            {
                ActionData data = batch.actions.get(index);
                data.actionCount = performAction(data, context, retryCount) ? 1005 : 1006;
            }
            if (handler != null)
            {
                Message message = handler.obtainMessage(1033, batch);
                handler.sendMessage(message);
            }
        } else
        {
            // Single: 1005 on success, otherwise 1006, with the ActionData as the message obj.
            if (!performAction(actionData, context, retryCount))
                what = 1006;
            if (handler != null)
            {
                Message message = handler.obtainMessage(what, actionData);
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Only one of actionData and batch is set, depending on the constructor, and isBatch tells run
     * which one to use.
     */
    private ActionData actionData;
    private ActionDataBatch batch;
    private final Context context;
    private final Handler handler;
    private boolean isBatch = false;
    /**
     * The default of 1 applies to batch threads, whose constructor does not set it.
     */
    private int retryCount = 1;
}

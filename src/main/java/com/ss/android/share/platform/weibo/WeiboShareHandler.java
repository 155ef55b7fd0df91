/*
 * Turns share content into form parameters and posts them to SpipeDataManager.SHARE_MESSAGE_URL
 * off the caller's thread. Both share methods start from the common parameters of buildParams, add
 * their own field and hand the list to post. The background task parses the answer with
 * parseResult and sends either the ShareResult or the thrown exception to the handler, so the
 * receiver must check the type of the message object.
 */
package com.ss.android.share.platform.weibo;

import android.os.Handler;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.share.interfaces.ShareMessages;
import com.ss.android.share.interfaces.content.ImageShareContent;
import com.ss.android.share.interfaces.content.ShareContent;
import com.ss.android.share.interfaces.content.WebShareContent;
import com.ss.android.share.interfaces.factory.ShareFactoryContext;
import com.ss.android.share.interfaces.factory.ShareResult;
import com.ss.android.share.interfaces.sharelet.ImageShareHandler;
import com.ss.android.share.interfaces.sharelet.ShareHandler;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares to a weibo platform through the account the user bound to the app: the app's server
 * posts the item with the sharer's text. The request runs on the factory's executor; its outcome
 * goes to the handler as ShareMessages.SHARE_RESULT with a ShareResult, or with the Exception that
 * stopped it.
 */
public class WeiboShareHandler implements ShareHandler, ImageShareHandler {

    /**
     * Supplies the executor, plus the app name and source used in the utm fields.
     */
    private final ShareFactoryContext factory;
    /**
     * Sent both as the platform parameter and as utm_source.
     */
    private final String platform;

    public WeiboShareHandler(ShareFactoryContext factory, String platform) {
        this.factory = factory;
        this.platform = platform;
    }

    /**
     * A page not tied to an item is known to the server only by its link, so the link goes along.
     */
    @Override
    public void share(WebShareContent content, Handler handler) {
        List<BasicNameValuePair> params = buildParams(content);
        if (!StringUtils.isEmpty(content.getLink())) {
            params.add(new BasicNameValuePair("share_url", content.getLink()));
        }
        post(params, handler);
    }

    @Override
    public void share(ImageShareContent content, Handler handler) {
        List<BasicNameValuePair> params = buildParams(content);
        params.add(new BasicNameValuePair("image_index", String.valueOf(content.getImageIndex())));
        post(params, handler);
    }

    private List<BasicNameValuePair> buildParams(ShareContent content) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("platform", platform));
        params.add(new BasicNameValuePair("group_id", String.valueOf(content.getGroupId())));
        params.add(new BasicNameValuePair("item_id", String.valueOf(content.getItemId())));
        // ad_id is sent only for a positive id, so 0 or a negative value leaves it out.
        if (content.getAdId() > 0L) {
            params.add(new BasicNameValuePair("ad_id", String.valueOf(content.getAdId())));
        }
        String text = content.getContent();
        // Null or empty text is left out instead of being sent as an empty field.
        if (!StringUtils.isEmpty(text)) {
            params.add(new BasicNameValuePair("text", text));
        }
        params.add(new BasicNameValuePair("utm_source", platform));
        params.add(new BasicNameValuePair("utm_medium", factory.getAppName()));
        params.add(new BasicNameValuePair("utm_campaign", factory.getSource()));
        return params;
    }

    /**
     * The list is read later on another thread, so callers must not change it after this call.
     */
    private void post(final List<BasicNameValuePair> params, final Handler handler) {
        factory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Object result;
                // Any exception from the request or from parsing, such as a malformed JSON answer,
                // becomes the message object instead of escaping on the executor thread.
                try {
                    result = parseResult(NetworkUtils.executePost(1024, SpipeDataManager.SHARE_MESSAGE_URL, params));
                } catch (Exception e) {
                    result = e;
                }
                // With a null handler the request still runs, but its outcome is dropped.
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(ShareMessages.SHARE_RESULT, result));
                }
            }
        });
    }

    /**
     * An error named session_expired means the platform's binding ended when the server names an
     * expired_platform, and the app session ended otherwise.
     */
    private static ShareResult parseResult(String response) throws Exception {
        // A null or empty body counts as failure, not as a parse error.
        if (StringUtils.isEmpty(response)) {
            return ShareResult.FAILED;
        }
        JSONObject json = new JSONObject(response);
        String message = json.optString("message");
        if ("success".equals(message)) {
            return ShareResult.SUCCESS;
        }
        // For example, {"message":"error","data":{"name":"session_expired"}} gives
        // SESSION_EXPIRED, and adding a top-level expired_platform key gives PLATFORM_EXPIRED. A
        // missing message reads as an empty string and gives FAILED.
        JSONObject data = json.optJSONObject("data");
        if ("error".equals(message) && data != null && "session_expired".equals(data.optString("name"))) {
            return json.has("expired_platform") ? ShareResult.PLATFORM_EXPIRED : ShareResult.SESSION_EXPIRED;
        }
        return ShareResult.FAILED;
    }
}

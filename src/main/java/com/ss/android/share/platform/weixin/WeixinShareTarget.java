/*
 * Builds a WeChat media message from image or web content and sends it through the WeChat SDK, to
 * the chat scene or the timeline scene chosen at construction. Both share methods fill the same
 * title, description and thumbnail fields and differ only in the media object. send then registers
 * the app id, checks that WeChat is installed and fills in the request. The boolean returned says
 * only whether the request was handed to WeChat, not whether the user completed the share.
 */
package com.ss.android.share.platform.weixin;

import android.content.Context;
import android.os.Handler;

import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.share.base.ShareTimestamp;
import com.ss.android.share.interfaces.content.ImageShareContent;
import com.ss.android.share.interfaces.content.WebShareContent;
import com.ss.android.share.interfaces.target.BasicShareTarget;
import com.ss.android.share.interfaces.target.RepostTarget;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Shares to WeChat, to a chat or to the timeline (Moments). WeChat answers through the app's
 * WXEntryActivity; the handler is not used.
 */
public class WeixinShareTarget implements BasicShareTarget, RepostTarget {

    private final Context context;
    private final String appId;
    private final boolean timeline;

    /**
     * The two-argument form sends to a chat.
     */
    public WeixinShareTarget(Context context, String appId) {
        this(context, appId, false);
    }

    public WeixinShareTarget(Context context, String appId, boolean timeline) {
        this.context = context;
        this.appId = appId;
        this.timeline = timeline;
    }

    /**
     * Returns false when the image has no local file yet.
     */
    @Override
    public boolean shareImage(ImageShareContent content, Handler handler) {
        String imagePath = content.getImagePath();
        if (StringUtils.isEmpty(imagePath)) {
            return false;
        }
        // The image goes to WeChat by its local path, not as bytes.
        WXImageObject image = new WXImageObject();
        image.imagePath = imagePath;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = image;
        msg.title = content.getTitle();
        msg.description = content.getText();
        msg.thumbData = content.getThumbData();
        return send(msg);
    }

    @Override
    public boolean shareWebpage(WebShareContent content, Handler handler) {
        WXWebpageObject webpage = new WXWebpageObject();
        // For a page only the link is sent as the media object; title, text and thumbnail fill the
        // same fields as for an image.
        webpage.webpageUrl = content.getLink();
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        msg.title = content.getTitle();
        msg.description = content.getText();
        msg.thumbData = content.getThumbData();
        return send(msg);
    }

    /**
     * Returns false when there is no app id, WeChat is not installed or it refuses the request.
     */
    private boolean send(WXMediaMessage msg) {
        if (context == null || StringUtils.isEmpty(appId)) {
            return false;
        }
        // A new API object is created and registered on every send; nothing is kept between
        // shares.
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        if (!api.registerApp(appId) || !api.isWXAppInstalled()) {
            return false;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The app's WXEntryActivity confirms the share whose recorded time comes back as the transaction.
        ShareTimestamp pending = AppData.initAdSdkIfNeeded().getShareHelper();
        // Without a pending ShareTimestamp, the current time in milliseconds is used, so every
        // request still carries a transaction.
        req.transaction = pending != null ? pending.timestamp : String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // The scene is the only difference between a chat target and a timeline target.
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return api.sendReq(req);
    }
}

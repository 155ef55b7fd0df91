/*
 * Adapts image and web content to QqShareHelper, choosing the friend call or the Qzone call by a
 * flag fixed at construction. Both share methods funnel into send. send checks that QQ is
 * installed and builds the summary before calling the helper, and its return value is what the
 * share methods return.
 */
package com.ss.android.share.platform.qq;

import android.app.Activity;
import android.os.Handler;

import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.qq.QqShareHelper;
import com.ss.android.share.interfaces.content.ImageShareContent;
import com.ss.android.share.interfaces.content.WebShareContent;
import com.ss.android.share.interfaces.target.BasicShareTarget;
import com.ss.android.share.interfaces.target.RepostTarget;

/**
 * Shares to a QQ friend or to QQ Zone through the QQ app's own share screen. That screen takes no
 * app id, so the one given is not needed; the handler is not used.
 */
public class QQShareTarget implements BasicShareTarget, RepostTarget {

    private final Activity activity;
    private final boolean qzone;

    /**
     * The two-argument form shares to a QQ friend.
     */
    public QQShareTarget(Activity activity, String appId) {
        this(activity, appId, false);
    }

    public QQShareTarget(Activity activity, String appId, boolean qzone) {
        this.activity = activity;
        this.qzone = qzone;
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
        // An image share has no page link, so the target URL is null and the local file goes as
        // the image.
        return send(null, content.getTitle(), content.getText(), content.getThumbUrl(), imagePath,
                content.getAppName());
    }

    @Override
    public boolean shareWebpage(WebShareContent content, Handler handler) {
        // A web share passes the thumbnail's local path in the slot that the image share uses for
        // the full image.
        return send(content.getLink(), content.getTitle(), content.getText(), content.getThumbUrl(),
                content.getThumbPath(), content.getAppName());
    }

    /**
     * Returns false when QQ is not installed or its share screen cannot be opened.
     */
    private boolean send(String targetUrl, String title, String text, String imageUrl, String localImage,
                         String appName) {
        if (activity == null || !QqShareHelper.isQqInstalled(activity)) {
            return false;
        }
        // The summary is the app name followed by the helper's source suffix, for both
        // destinations.
        String summary = appName + QqShareHelper.getSourceSuffix();
        if (qzone) {
            return QqShareHelper.shareToQzone(activity, targetUrl, title, text, imageUrl, localImage, appName, summary);
        }
        return QqShareHelper.shareToQq(activity, targetUrl, title, text, imageUrl, localImage, appName, summary);
    }
}

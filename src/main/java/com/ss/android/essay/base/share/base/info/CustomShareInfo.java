/*
 * Web share content built from a caller-given link, title, text and image URL. Whenever the title
 * or text is empty, the ShareConfig default is returned on each get call; the app name always
 * comes from ShareConfig. Thumbnail data, URL and path all go through one ShareThumbHelper built
 * with no overlay, so the thumbnail bytes are computed on first request and then reused.
 */
package com.ss.android.essay.base.share.base.info;

import android.content.Context;

import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.share.base.ShareConfig;
import com.ss.android.essay.base.share.base.controller.ShareThumbHelper;
import com.ss.android.share.interfaces.content.BaseWebShareContent;

public abstract class CustomShareInfo extends BaseWebShareContent {

    private final Context context;
    private final ShareConfig defaults;
    private final ShareThumbHelper thumbHelper;

    private final String title;
    private final String text;
    private final String link;

    public CustomShareInfo(Context context, String link, String title, String text, String imageUrl) {
        // The parameter itself is reassigned to the application context, so ShareConfig and
        // ShareThumbHelper get that context too.
        this.context = context = context.getApplicationContext();
        this.defaults = new ShareConfig(context);
        this.title = title;
        this.text = text;
        this.link = link;
        this.thumbHelper = new ShareThumbHelper(context, imageUrl, ShareThumbHelper.AdditionIconType.NONE);
    }

    @Override
    public boolean isGif() {
        return false;
    }

    @Override
    public String getLink() {
        return link;
    }

    @Override
    public String getAppName() {
        return defaults.getAppName();
    }

    @Override
    public String getTitle() {
        // Anything StringUtils.isEmpty counts as empty is replaced by the default title; getText
        // follows the same rule.
        return StringUtils.isEmpty(title) ? defaults.getDefaultTitle() : title;
    }

    @Override
    public String getText() {
        return StringUtils.isEmpty(text) ? defaults.getDefaultText() : text;
    }

    @Override
    public byte[] getThumbData() {
        return thumbHelper.getThumbnailBytes();
    }

    @Override
    public String getThumbUrl() {
        return thumbHelper.getImageUrl();
    }

    @Override
    public String getThumbPath() {
        return thumbHelper.getImagePath();
    }
}

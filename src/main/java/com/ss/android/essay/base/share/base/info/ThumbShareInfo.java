/*
 * Image share content for an essay, identified by essayId and an overlay type. Title, text and app
 * name always come from the ShareConfig defaults. getImagePath looks up the cached image file for
 * essayId itself and keeps the first non-empty result. Thumbnail bytes, URL and path go to a
 * ShareThumbHelper that is given essayId as its image URL, along with the same overlay type.
 */
package com.ss.android.essay.base.share.base.info;

import android.content.Context;

import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.download.ImageFileUtils;
import com.ss.android.essay.base.share.base.ShareConfig;
import com.ss.android.essay.base.share.base.controller.ShareThumbHelper;
import com.ss.android.share.interfaces.content.BaseImageShareContent;

public abstract class ThumbShareInfo extends BaseImageShareContent {

    private String cachedContent;

    private final Context context;
    private final ShareThumbHelper thumbHelper;
    private final ShareConfig shareDefaults;

    private String essayId;
    private ShareThumbHelper.AdditionIconType iconType;

    public ThumbShareInfo(Context context, String essayId, ShareThumbHelper.AdditionIconType iconType) {
        this.context = context = context.getApplicationContext();
        this.shareDefaults = new ShareConfig(context);
        this.essayId = essayId;
        this.iconType = iconType;
        // The helper receives essayId in the image URL position, so getThumbUrl returns essayId.
        this.thumbHelper = new ShareThumbHelper(context, this.essayId, this.iconType);
    }

    @Override
    public String getImagePath() {
        // An empty lookup result is not kept, so the lookup repeats on each call until it finds a
        // path.
        if (StringUtils.isEmpty(cachedContent)) {
            cachedContent = ImageFileUtils.getCachedImagePath(context, essayId);
        }
        return cachedContent;
    }

    @Override
    public boolean isGif() {
        // Only GIF counts; VIDEO, NONE and null all return false.
        return iconType == ShareThumbHelper.AdditionIconType.GIF;
    }

    @Override
    public String getAppName() {
        return shareDefaults.getAppName();
    }

    @Override
    public String getTitle() {
        return shareDefaults.getDefaultTitle();
    }

    @Override
    public String getText() {
        return shareDefaults.getDefaultText();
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

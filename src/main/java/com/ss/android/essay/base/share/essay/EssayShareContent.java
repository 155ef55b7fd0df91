/*
 * Share content for a feed essay: its share url, the configured share title, the essay text and a
 * thumbnail url chosen by essay kind. It reports content type 1, turns copy off, allows save only
 * when the app data says not to share with Weixin, and builds thumbnail bytes with
 * ShareThumbHelper using an icon type chosen from the essay.
 */
package com.ss.android.essay.base.share.essay;

import android.content.Context;

import com.ss.android.essay.base.download.ImageFileUtils;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.share.base.ShareConfig;
import com.ss.android.essay.base.share.base.info.CustomShareInfo;
import com.ss.android.essay.base.share.base.controller.ShareThumbHelper;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.essay.base.app.AppData;

public class EssayShareContent extends CustomShareInfo {
    private final Essay essay;
    private final String description;
    /**
     * Kept for getThumbData, which needs a context when the thumbnail bytes are built.
     */
    private final Context context4;

    public EssayShareContent(Context context, Essay essay, String description) {
        super(context, essay.shareUrl, (new ShareConfig(context)).getShareTitle(), essay.content, getEssayImage(essay));
        this.context4 = context;
        this.essay = essay;
        this.description = description;
    }

    private static String getEssayImage(Essay essay) {
        ImageInfo image;
        // Multi-image essays use their first thumbnail, GIFs the middle image and all others the
        // large image; a missing image gives an empty url.
        if(essay.isMultiImage) {
            image = essay.thumbImages.get(0);
        } else if(essay.isGif) {
            image = essay.middleImage;
        } else {
            image = essay.largeImage;
        }

        return image == null?"":ImageFileUtils.getFirstCachedUrl(image);
    }

    public boolean isCopyEnabled() {
        return false;
    }

    public String getDescription() {
        return this.description;
    }

    public long getCommentCount() {
        return this.essay.commentCount;
    }

    @Override
    public long getItemId() {
        return this.essay.remoteId;
    }

    public long getExtraCount() {
        return 0L;
    }

    @Override
    public int getContentType() {
        return 1;
    }

    public boolean isSaveSupported() {
        return !AppData.initAdSdkIfNeeded().shouldShareWithWeixin();
    }

    @Override
    public byte[] getThumbData() {
        ShareThumbHelper.AdditionIconType iconType = ShareThumbHelper.AdditionIconType.get(this.essay);
        return (new ShareThumbHelper(this.context4, this.getThumbUrl(), iconType)).getThumbnailBytes();
    }
}

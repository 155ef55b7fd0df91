/*
 * Share content built from an activity item: its share url, title and text, plus the first cached
 * url of its image as thumbnail, with copy and save turned off and content type 2.
 */
package com.ss.android.essay.base.share.activity;

import android.content.Context;

import com.ss.android.essay.base.activity.model.ActivityItem;
import com.ss.android.essay.base.download.ImageFileUtils;
import com.ss.android.essay.base.share.base.info.CustomShareInfo;

public class EssayShareContentData extends CustomShareInfo {
    private final ActivityItem essay;
    private final String description;

    public EssayShareContentData(Context context, ActivityItem essay, String description) {
        super(context, essay.shareUrl, essay.title, essay.text, getEssayThumbnail(essay));
        this.essay = essay;
        this.description = description;
    }

    private static String getEssayThumbnail(ActivityItem item) {
        // Items without an image get an empty thumbnail url instead of null.
        String url = "";
        if(item.image != null) {
            url = ImageFileUtils.getFirstCachedUrl(item.image);
        }

        return url;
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
        // Type 2 sets these items apart from feed essays, whose EssayShareContent returns 1.
        return 2;
    }

    public boolean isSaveSupported() {
        return false;
    }
}

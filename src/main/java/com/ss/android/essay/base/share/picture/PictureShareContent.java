/*
 * Web-form share content for a picture-style item, built on CustomShareInfo with the share title
 * and summary taken from ShareConfig. The constructor stores commentId as time, which both
 * getItemId and getTime return. index is returned as the content type.
 */
package com.ss.android.essay.base.share.picture;

import android.content.Context;

import com.ss.android.essay.base.share.base.ShareConfig;
import com.ss.android.essay.base.share.base.info.CustomShareInfo;

public class PictureShareContent extends CustomShareInfo
{
    private String title;
    private long time;
    private int index;

    public PictureShareContent(Context context, String text, int index, long commentId, String thumbUrl, String title)
    {
        // The title and summary come from two separate ShareConfig instances built inline in the
        // super call; thumbUrl goes in as the second argument.
        super(context, thumbUrl, new ShareConfig(context).getShareTitle(), new ShareConfig(context).getShareSummary(), text);
        this.index = index;
        this.time = commentId;
        this.title = title;
    }

    public boolean requiresSafetyCheck()
    {
        return false;
    }

    @Override
    public String getTitle()
    {
        // Both launchers in the shown code pass null here.
        return this.title;
    }

    @Override
    public long getItemId()
    {
        return this.time;
    }

    public long getTime()
    {
        return this.time;
    }

    public long getFlags()
    {
        return 0L;
    }

    @Override
    public int getContentType()
    {
        return this.index;
    }
}

/*
 * Thumbnail-form share item for a picture, built on ThumbShareInfo from the share text and the
 * addition icon type. It stores commentId as time, which getItemId and getTime return. It returns
 * index as the content type and keeps a count for getCount. getFlags always returns 0.
 */
package com.ss.android.essay.base.share.picture;

import android.content.Context;

import com.ss.android.essay.base.share.base.controller.ShareThumbHelper;
import com.ss.android.essay.base.share.base.info.ThumbShareInfo;

public class PictureShareItem extends ThumbShareInfo
{
    private long time;
    private String title;
    private int index;
    private int count;

    public PictureShareItem(Context context, String shareText, ShareThumbHelper.AdditionIconType addition, int index, long commentId, int count, String title)
    {
        super(context, shareText, addition);
        this.index = index;
        this.time = commentId;
        this.count = count;
        this.title = title;
    }

    @Override
    public String getTitle()
    {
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

    public int getCount()
    {
        return this.count;
    }
}

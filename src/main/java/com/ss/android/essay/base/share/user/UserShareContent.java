/*
 * Web share content for a user card, built from the ShareCard's share URL, title, summary and
 * image URL. getTitle returns the text given to the constructor, not the card title. Item id, time
 * and flags are all 0, and the content type is 5. getThumbData loads the thumbnail bytes through a
 * ShareThumbHelper from the local path that ShareIconManager gives for the card's image key.
 */
package com.ss.android.essay.base.share.user;

import android.content.Context;

import com.ss.android.essay.base.download.ShareIconManager;
import com.ss.android.essay.base.share.base.controller.ShareThumbHelper;
import com.ss.android.essay.base.share.base.info.CustomShareInfo;
import com.ss.android.sdk.model.ShareCard;

public class UserShareContent extends CustomShareInfo
{
    private Context context;
    private ShareCard user;
    private ShareThumbHelper thumbHelper;
    private String text;

    public UserShareContent(Context context, ShareCard user, String text)
    {
        // The subtitle comes from a static helper because no instance method can run before super
        // returns; user is dereferenced here, so it must not be null.
        super(context, user.getShareUrl(), user.getTitle(),
                user.getSummary(), getSubtitle(user));
        this.text = text;
        this.context = context;
        this.user = user;
        this.thumbHelper =
                new ShareThumbHelper(context.getApplicationContext(),
                        getThumbPath(),
                        ShareThumbHelper.AdditionIconType.NONE);
    }

    private static String getSubtitle(ShareCard user)
    {
        return user.getImageUrl();
    }

    public boolean requiresSafetyCheck()
    {
        return false;
    }

    @Override
    public String getTitle()
    {
        return this.text;
    }

    @Override
    public long getItemId()
    {
        return 0L;
    }

    public long getTime()
    {
        return 0L;
    }

    public long getFlags()
    {
        return 0L;
    }

    @Override
    public int getContentType()
    {
        return 5;
    }

    @Override
    public byte[] getThumbData()
    {
        // Works out the local image path again on each call, then asks the helper for the bytes
        // with no addition icon.
        return this.thumbHelper.loadThumbnail(getImageUrl(),
                ShareThumbHelper.AdditionIconType.NONE);
    }

    public String getImageUrl()
    {
        // With no image info on the card, an empty string is returned instead of a path.
        return this.user.getImageInfo() == null ? "" :
                new ShareIconManager(this.context).getImagePath(this.user.getImageInfo().mKey);
    }
}

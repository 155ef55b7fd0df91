/*
 * Shows the share dialog for a picture. Each showShareDialog call builds a new PictureShareItem
 * for the thumbnail share and a PictureShareContent for the web share. Both use content type 4 and
 * the same content id. They go to a PictureShareController whose allowed flag is the enabled value
 * given here.
 */
package com.ss.android.essay.base.share.picture;

import android.app.Activity;

import com.ss.android.essay.base.share.base.controller.ShareThumbHelper;
import com.ss.android.essay.base.share.base.ui.MoreActionDialog;

public class PictureShareLauncher
{
    private final String title;
    private long contentId;
    private int count;
    private final Activity activity;
    private ShareThumbHelper.AdditionIconType iconType;
    private String imageUrl;
    private final boolean enabled;

    public PictureShareLauncher(Activity activity, String title, long contentId, int count, ShareThumbHelper.AdditionIconType iconType, String imageUrl, boolean enabled)
    {
        this.activity = activity;
        this.title = title;
        this.contentId = contentId;
        this.count = count;
        this.iconType = iconType;
        this.imageUrl = imageUrl;
        this.enabled = enabled;
    }

    public void showShareDialog(MoreActionDialog dialog)
    {
        PictureShareItem pictureShareItem =
                new PictureShareItem(this.activity, this.title, this.iconType, 4, this.contentId, this.count, null);
        PictureShareContent pictureShareContent =
                new PictureShareContent(this.activity, this.title, 4, this.contentId, this.imageUrl, null);
        PictureShareController pictureShareController =
                new PictureShareController(this.activity, pictureShareItem, pictureShareContent, enabled);
        dialog.setController(pictureShareController);
        dialog.show();
    }
}

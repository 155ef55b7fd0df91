/*
 * Starts sharing a user card in one of two ways. showShareDialog puts a new UserShareController
 * into a MoreActionDialog and shows it. share sends straight to one channel with no dialog. Both
 * build new UserShareContent and controller objects on every call from the same activity, card and
 * text.
 */
package com.ss.android.essay.base.share.user;

import android.app.Activity;

import com.ss.android.essay.base.share.base.ui.MoreActionDialog;
import com.ss.android.sdk.model.ShareCard;
import com.ss.android.share.interfaces.channel.ShareChannelType;

public class UserShareLauncher
{
    private final Activity activity;
    private final ShareCard shareCard;
    private final String shareText;

    public UserShareLauncher(Activity activity, ShareCard shareCard, String shareText)
    {
        this.activity = activity;
        this.shareCard = shareCard;
        this.shareText = shareText;
    }

    public void showShareDialog(MoreActionDialog moreActionDialog)
    {
        UserShareContent userShareContent =
                new UserShareContent(this.activity, this.shareCard, this.shareText);
        UserShareController shareController =
                new UserShareController(this.activity, userShareContent, this.shareCard);
        moreActionDialog.setController(shareController);
        moreActionDialog.show();
    }

    public void share(ShareChannelType channelType)
    {
        UserShareContent userShareContent =
                new UserShareContent(this.activity, shareCard, this.shareText);
        UserShareController shareController =
                new UserShareController(this.activity, userShareContent, shareCard);

        // Calls supports directly, which logs, records and shares for the given channel; its
        // boolean result is dropped.
        shareController.supports(channelType);
    }
}

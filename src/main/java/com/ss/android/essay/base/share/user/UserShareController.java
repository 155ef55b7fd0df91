/*
 * Handles a chosen share channel for a user card. It logs the popup event, sends an action for the
 * card when the channel has an icon, and records the share time. It then shares the web content
 * through the channel's repost target. Unlike the picture controller, it makes no thumbnail
 * attempt and has no allowed check.
 */
package com.ss.android.essay.base.share.user;

import android.app.Activity;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.share.base.ShareTimestamp;
import com.ss.android.essay.base.share.base.controller.ShareMenuBuilder;
import com.ss.android.sdk.app.DiggBuryController;
import com.ss.android.sdk.model.ShareCard;
import com.ss.android.share.interfaces.channel.ShareChannelType;
import com.ss.android.share.interfaces.target.RepostTarget;
import com.ss.android.share.interfaces.content.WebShareContent;

public class UserShareController extends ShareMenuBuilder
{
    private final WebShareContent params;
    private final ShareCard user;

    public UserShareController(Activity activity, WebShareContent params, ShareCard user)
    {
        super(activity);
        this.params = params;
        this.user = user;
    }

    @Override
    public boolean supports(ShareChannelType type)
    {
        EventLogger.onEvent(getActivity(), "xiangping",
                getPopName(type));
        if (hasIcon(type)) {
            // Only channels that have an icon trigger this action, and that icon resource is
            // passed as its argument.
            DiggBuryController.sendAction(getActivity(), this.user, getIconRes(type));
        }
        ShareTimestamp.recordShare(type);

        RepostTarget target = (RepostTarget) getRepostTargets().createTarget(type);
        if (target != null) {
            // Without a repost target the result is false, but logging and the timestamp have
            // already happened.
            return target.share(this.params, null);
        }
        return false;
    }
}

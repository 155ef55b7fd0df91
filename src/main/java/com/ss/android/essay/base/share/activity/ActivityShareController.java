/*
 * Share menu controller for an activity item. When a channel is picked, supports logs the pick,
 * records a digg-bury action for channels with an icon, stamps the share time and hands the
 * prepared share content to the channel's target.
 */
package com.ss.android.essay.base.share.activity;

import android.app.Activity;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.activity.model.ActivityItem;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.share.base.ShareTimestamp;
import com.ss.android.essay.base.share.base.controller.ShareMenuBuilder;
import com.ss.android.sdk.app.DiggBuryController;
import com.ss.android.share.interfaces.channel.ShareChannelType;
import com.ss.android.share.interfaces.target.ShareTarget;
import com.ss.android.share.interfaces.content.ShareContent;

public class ActivityShareController extends ShareMenuBuilder {
    private final ActivityItem essay;
    private final ShareContent shareInfo;
    private final DiggBuryController shareHelper;

    public ActivityShareController(Activity activity, ActivityItem essay, ShareContent shareInfo) {
        super(activity);
        this.essay = essay;
        this.shareInfo = shareInfo;
        this.shareHelper = new DiggBuryController(activity, AppData.getInstance());
    }

    @Override
    public boolean supports(ShareChannelType channel) {
        EventLogger.onEvent(this.getActivity(), "xiangping", this.getPopName(channel), this.essay.remoteId, 0L);
        // Only channels that have an icon resource send an action, and that resource id is itself
        // the action code passed on.
        if(this.hasIcon(channel)) {
            this.shareHelper.performAction(this.getIconRes(channel), this.essay);
        }

        ShareTimestamp.recordShare(channel);
        ShareTarget target = (ShareTarget)this.getRepostTargets().createTarget(channel);
        // A channel with no target yields false without sharing; otherwise the target's own result
        // is returned.
        return target == null?false:target.share(this.shareInfo, null);
    }
}

/*
 * Share menu controller for a feed essay. supports blocks essays that cannot be shared with a
 * notice and returns false; otherwise it logs the pick, sends a digg-bury action for channels with
 * an icon, stamps the share time, shares through the channel's target and passes the result to the
 * optional callback.
 */
package com.ss.android.essay.base.share.essay;

import android.app.Activity;
import android.widget.Toast;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.share.base.ShareTimestamp;
import com.ss.android.essay.base.share.base.controller.ShareMenuBuilder;
import com.ss.android.sdk.app.DiggBuryController;
import com.ss.android.share.interfaces.channel.ShareChannelType;
import com.ss.android.share.interfaces.target.ShareTarget;
import com.ss.android.share.interfaces.content.ShareContent;

public class EssayShareController extends ShareMenuBuilder {
    private final ShareContent shareContent;
    private final Essay essay;
    private final DiggBuryController shareHelper;
    /**
     * Optional; when null, no result is reported.
     */
    private final ShareResultCallback callback;

    public EssayShareController(Activity activity, ShareContent shareContent, Essay essay, ShareResultCallback callback) {
        super(activity);
        this.shareContent = shareContent;
        this.essay = essay;
        this.callback = callback;
        this.shareHelper = new DiggBuryController(activity, AppData.getInstance());
    }

    @Override
    public boolean supports(ShareChannelType channel) {
        boolean shared = false;
        // A blocked essay is not logged, gets no share time and does not reach the callback; only
        // the toast shows.
        if(!this.essay.canShare) {
            Toast.makeText(this.getActivity(), R.string.ugc_safe_content_share_notice, 0).show();
        } else {
            EventLogger.onEvent(this.getActivity(), "xiangping", this.getPopName(channel), this.essay.remoteId, 0L);
            if(this.hasIcon(channel)) {
                this.shareHelper.performAction(this.getIconRes(channel), this.essay);
            }

            ShareTimestamp.recordShare(channel);
            ShareTarget target = (ShareTarget)this.getRepostTargets().createTarget(channel);
            if(target != null) {
                shared = target.share(this.shareContent, null);
            } else {
                shared = false;
            }

            // The callback sees false both for a missing target and for a failed share, so it
            // cannot tell them apart.
            if(this.callback != null) {
                this.callback.onShareResult(shared);
            }
        }

        return shared;
    }
}

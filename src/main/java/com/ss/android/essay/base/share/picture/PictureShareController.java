/*
 * Handles a chosen share channel for picture-style content. If sharing is not allowed, supports
 * shows a safety notice and returns false. Otherwise it logs events, records the share time for
 * the channel, and tries the basic target with the thumbnail content. If that fails, it falls back
 * to the repost target with the web content. The static channelNames map gives the extra event
 * label for each of six channels.
 */
package com.ss.android.essay.base.share.picture;

import android.app.Activity;
import android.widget.Toast;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.share.base.ShareTimestamp;
import com.ss.android.essay.base.share.base.controller.ShareMenuBuilder;
import com.ss.android.essay.base.share.base.target.ShareTargetTypes;
import com.ss.android.share.interfaces.channel.ShareChannelType;
import com.ss.android.share.interfaces.content.ImageShareContent;
import com.ss.android.share.interfaces.content.WebShareContent;
import com.ss.android.share.interfaces.target.BasicShareTarget;
import com.ss.android.share.interfaces.target.RepostTarget;

import java.util.HashMap;
import java.util.Map;

public class PictureShareController extends ShareMenuBuilder
{
    // Event label logged for each share channel
    private static final Map<ShareChannelType, String> channelNames;

    static {
        channelNames = new HashMap<>();

        channelNames.put(ShareTargetTypes.weixin, "picture_share_weixin");
        channelNames.put(ShareTargetTypes.weixinMoments, "picture_share_wx_moments");
        channelNames.put(ShareTargetTypes.qq, "picture_share_qq");
        channelNames.put(ShareTargetTypes.qzone, "picture_share_qzone");
        channelNames.put(ShareTargetTypes.weibo, "picture_share_sina_weibo");
        channelNames.put(ShareTargetTypes.tencentWeibo, "picture_share_qq_weibo");
    }

    private final ImageShareContent content;
    private final WebShareContent params;
    private final boolean allowed;

    public PictureShareController(Activity activity, ImageShareContent content, WebShareContent params, boolean allowed)
    {
        super(activity);

        this.content = content;
        this.params = params;
        this.allowed = allowed;
    }

    /**
     * supports calls this before any share is attempted; subclasses override it to change which
     * events are sent.
     */
    protected void logShareEvent(ShareChannelType type, long id)
    {
        EventLogger.onEvent(getActivity(), "xiangping", getPopName(type), id, 0L);
        // channelNames.get returns null for any channel outside the six mapped ones, and that null
        // is passed on as the label.
        EventLogger.onEvent(getActivity(), "xiangping", channelNames.get(type));
    }

    @Override
    public boolean supports(ShareChannelType type)
    {
        // Returns before any logging or recording, so a refused share leaves no event and no
        // timestamp.
        if (!this.allowed) {
            Toast.makeText(getActivity(), R.string.ugc_safe_content_share_notice, Toast.LENGTH_SHORT).show();
            return false;
        }

        // Logging and the timestamp come before any share attempt, so they are recorded even when
        // both targets fail.
        logShareEvent(type, this.content.getItemId());
        ShareTimestamp.recordShare(type);

        // Try the thumbnail share first, then fall back to the web share
        BasicShareTarget target = (BasicShareTarget) getBasicTargets().createTarget(type);
        if (target != null
                && target.share(this.content, null)) {
            return true;
        }

        RepostTarget targetDescription = (RepostTarget) getRepostTargets().createTarget(type);
        if (targetDescription != null) {
            // Reached when there is no basic target or its share returned false; the repost result
            // is returned as it is.
            return targetDescription.share(this.params, null);
        }

        // Neither factory has a target for this channel.
        return false;
    }
}

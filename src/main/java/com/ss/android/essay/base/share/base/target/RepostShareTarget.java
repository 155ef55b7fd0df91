/*
 * Share target for channels handled inside the app. Both image and web page shares open
 * RepostActivity from the factory context's activity, passing this target's channel and the
 * content. Each reports success as soon as that activity is started, and the Handler parameters
 * are not used.
 */
package com.ss.android.essay.base.share.base.target;

import android.os.Handler;

import com.ss.android.essay.base.share.base.ui.RepostActivity;
import com.ss.android.share.interfaces.content.ImageShareContent;
import com.ss.android.share.interfaces.content.WebShareContent;
import com.ss.android.share.interfaces.factory.ShareFactoryContext;
import com.ss.android.share.interfaces.target.BasicShareTarget;
import com.ss.android.share.interfaces.target.RepostTarget;
import com.ss.android.share.interfaces.channel.ShareChannelType;

public class RepostShareTarget implements BasicShareTarget, RepostTarget {

    private final ShareFactoryContext context;
    private final ShareChannelType channel;

    public RepostShareTarget(ShareFactoryContext context, ShareChannelType channel) {
        this.context = context;
        this.channel = channel;
    }

    @Override
    public boolean shareImage(ImageShareContent image, Handler handler) {
        RepostActivity.startImageRepost(context.getActivity(), channel, image);
        // True only means the repost screen was launched, not that anything was posted.
        return true;
    }

    @Override
    public boolean shareWebpage(WebShareContent item, Handler handler) {
        RepostActivity.startWebpageRepost(context.getActivity(), channel, item);
        return true;
    }
}

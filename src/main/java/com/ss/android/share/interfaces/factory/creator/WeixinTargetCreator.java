/*
 * Creates a WeixinShareTarget from the context's activity and WeChat app id; the two-argument
 * constructor leaves timeline false, so shares go to a chat, not to Moments.
 */
package com.ss.android.share.interfaces.factory.creator;

import com.ss.android.share.interfaces.factory.ShareFactoryContext;
import com.ss.android.share.platform.weixin.WeixinShareTarget;

/**
 * Builds the target that shares to a WeChat chat.
 */
public class WeixinTargetCreator implements ShareTargetCreator<WeixinShareTarget> {

    @Override
    public WeixinShareTarget create(ShareFactoryContext context) {
        return new WeixinShareTarget(context.getActivity(), context.getWeixinAppId());
    }
}

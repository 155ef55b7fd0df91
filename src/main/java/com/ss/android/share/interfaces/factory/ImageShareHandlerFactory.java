/*
 * Hands out a fresh WeiboShareHandler for the weibo channels and nothing for the rest.
 */
package com.ss.android.share.interfaces.factory;

import com.ss.android.share.interfaces.channel.ShareChannelType;
import com.ss.android.share.interfaces.sharelet.ImageShareHandler;
import com.ss.android.share.platform.weibo.WeiboShareHandler;

/**
 * Gives the handler that shares images on a channel.
 */
public class ImageShareHandlerFactory {

    private final ShareFactoryContext context;

    public ImageShareHandlerFactory(ShareFactoryContext context) {
        this.context = context;
    }

    /**
     * Null for a channel that is not shared through a handler.
     */
    public ImageShareHandler getImageShareHandler(ShareChannelType type) {
        // An exact class match: SINA_WEIBO and QQ_WEIBO qualify, but a subclass of
        // WeiboShareHandler would not.
        if (type == null || type.targetClass != WeiboShareHandler.class) {
            return null;
        }
        // typeName tells the handler which bound platform to post through.
        return new WeiboShareHandler(context, type.typeName);
    }
}

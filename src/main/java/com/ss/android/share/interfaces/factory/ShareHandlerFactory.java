/*
 * Maps a channel to the handler that posts its shares through the app's server. Each call builds a
 * new handler over the shared context, named by the channel's typeName.
 */
package com.ss.android.share.interfaces.factory;

import com.ss.android.share.interfaces.channel.ShareChannelType;
import com.ss.android.share.interfaces.sharelet.ShareHandler;
import com.ss.android.share.platform.weibo.WeiboShareHandler;

/**
 * Gives the handler that shares web pages on a channel.
 */
public class ShareHandlerFactory {

    private final ShareFactoryContext context;

    public ShareHandlerFactory(ShareFactoryContext context) {
        this.context = context;
    }

    /**
     * Null for a channel that is not shared through a handler.
     */
    public ShareHandler getShareHandler(ShareChannelType type) {
        // A null type, and any channel whose targetClass is some other class, gives null.
        if (type == null || type.targetClass != WeiboShareHandler.class) {
            return null;
        }
        return new WeiboShareHandler(context, type.typeName);
    }
}

/*
 * Pairs a channel name with the class that carries out its shares; factories decide from that
 * class which channels they can serve.
 */
package com.ss.android.share.interfaces.channel;

import com.ss.android.share.platform.qq.QQShareTarget;
import com.ss.android.share.platform.weibo.WeiboShareHandler;
import com.ss.android.share.platform.weixin.WeixinShareTarget;

/**
 * A place content can be shared to. Instances are compared by identity, so each channel is one
 * object; the app adds its own channels beside the ones here.
 */
public class ShareChannelType {

    public static final ShareChannelType WEIXIN = new ShareChannelType("weixin", WeixinShareTarget.class);

    public static final ShareChannelType QZONE = new ShareChannelType("qzone", QQShareTarget.class);

    /**
     * The weibo channels are posted by the app's server through the account the user bound, so
     * their typeName is the server's platform name.
     */
    public static final ShareChannelType SINA_WEIBO = new ShareChannelType("sina_weibo", WeiboShareHandler.class);

    /**
     * Shares the handler class with SINA_WEIBO, so ImageShareHandlerFactory gives both the same
     * handler type and tells them apart by typeName.
     */
    public static final ShareChannelType QQ_WEIBO = new ShareChannelType("qq_weibo", WeiboShareHandler.class);

    public final String typeName;

    /**
     * The class that carries out shares on this channel. A factory offers the channel only when
     * this class is of the kind it makes.
     */
    public final Class<?> targetClass;

    /**
     * equals and hashCode are not overridden, so a second channel with the same typeName is a
     * distinct map and set key.
     */
    public ShareChannelType(String typeName, Class<?> targetClass) {
        this.typeName = typeName;
        this.targetClass = targetClass;
    }
}

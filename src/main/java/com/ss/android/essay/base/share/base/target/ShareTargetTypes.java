/*
 * Channel constants that ShareMenuBuilder and ShareTargetFactory use as map keys. Weixin and QZone
 * reuse library constants. The other four are new ShareChannelType instances, each pairing an id
 * string with the target class that serves it.
 */
package com.ss.android.essay.base.share.base.target;

import com.ss.android.share.interfaces.channel.ShareChannelType;

public class ShareTargetTypes {

    public static ShareChannelType weixin = ShareChannelType.WEIXIN; // 微信好友

    public static ShareChannelType weixinMoments = new ShareChannelType("weixin_moments", WrappingShareTarget.class); // 微信朋友圈

    public static ShareChannelType qq = new ShareChannelType("qq", ActivityShareTarget.class); // 手机QQ好友

    public static ShareChannelType qzone = ShareChannelType.QZONE; // 手机QQ空间

    public static ShareChannelType weibo = new ShareChannelType("weibo", RepostShareTarget.class); // 微博

    /**
     * Shares its target class with weibo and differs only in the id string.
     */
    public static ShareChannelType tencentWeibo = new ShareChannelType("tencent", RepostShareTarget.class);
}

/*
 * Builds the share menu for an activity from six fixed share channels, keeping only the channels
 * that one of two target factories supports. The static arrays are parallel: index i of channels,
 * displayOrder, popoverIcons, popoverNightIcons and labelIds all describe the same channel, so a
 * change must edit every array at the same position. The constructor binds one ShareFactory to the
 * activity and builds a basic-target factory and a repost-target factory over it. getMenuItems
 * then checks each channel against both factories through isSupported. Subclasses supply supports
 * from ShareMenuSource.
 */
package com.ss.android.essay.base.share.base.controller;

import android.app.Activity;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.share.base.ShareFactory;
import com.ss.android.essay.base.share.base.target.ShareTargetFactory;
import com.ss.android.essay.base.share.base.target.ShareTargetTypes;
import com.ss.android.essay.base.share.base.ui.ActionGridAdapter;
import com.ss.android.share.interfaces.target.BasicShareTarget;
import com.ss.android.share.interfaces.target.RepostTarget;
import com.ss.android.share.interfaces.channel.ShareChannelType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ShareMenuBuilder implements ShareMenuSource {

    /**
     * Channel for each menu slot; getMenuItems reads this array and the parallel ones with the
     * same index i.
     */
    private static final ShareChannelType[] channels;
    private static final int[] displayOrder;
    private static final int[] popoverIcons;
    /**
     * Night-mode icons, chosen over popoverIcons when the app reports night mode.
     */
    public static final int[] popoverNightIcons;
    private static final int[] labelIds;
    private static final Map<ShareChannelType, Integer> channelIconIds = new HashMap<ShareChannelType, Integer>();
    private static final Map<ShareChannelType, String> channelPopNames;

    static {
        channels = new ShareChannelType[] {
                ShareTargetTypes.weixin, ShareTargetTypes.weixinMoments, ShareTargetTypes.qq,
                ShareTargetTypes.qzone, ShareTargetTypes.weibo, ShareTargetTypes.tencentWeibo
        };
        popoverNightIcons = new int[]{
                R.drawable.weixin_popover_night,
                R.drawable.weinxinpengyou_popover_night,
                R.drawable.qq_popover_night,
                R.drawable.qzone_popover_night,
                R.drawable.weibo_popover_night,
                R.drawable.qq_weibo_popover_night
        };
        popoverIcons = new int[]{
                R.drawable.weixin_popover,
                R.drawable.weinxinpengyou_popover,
                R.drawable.qq_popover,
                R.drawable.qzone_popover,
                R.drawable.weibo_popover,
                R.drawable.qq_weibo_popover
        };
        labelIds = new int[]{
                R.string.action_weixin_share,
                R.string.action_weixin_timeline,
                R.string.action_qq_share,
                R.string.action_qzone_share,
                R.string.action_weibo_share,
                R.string.action_tecent_share
        };
        // Copied into each item's platformType and not used to reorder anything: slot 3 (qzone)
        // gets 4 and slot 4 (weibo) gets 3, while items stay in the order of channels.
        displayOrder = new int[] {
                0, 1, 2, 4, 3, 5
        };

        // Only four of the six channels have an entry, so hasIcon is false and getIconRes returns
        // -1 for weibo and tencentWeibo.
        channelIconIds.put(ShareTargetTypes.weixin, 11);
        channelIconIds.put(ShareTargetTypes.weixinMoments, 12);
        channelIconIds.put(ShareTargetTypes.qq, 15);
        channelIconIds.put(ShareTargetTypes.qzone, 17);

        // Looked up by getPopName; every channel in channels has a name here.
        channelPopNames = new HashMap<ShareChannelType, String>();
        channelPopNames.put(ShareTargetTypes.weixin, "weixin_pop"); // 微信好友
        channelPopNames.put(ShareTargetTypes.weixinMoments, "weixin_moments_pop"); // 微信朋友圈
        channelPopNames.put(ShareTargetTypes.qq, "qq_pop"); // 手机QQ好友
        channelPopNames.put(ShareTargetTypes.qzone, "qzone_pop"); // 手机QQ空间
        channelPopNames.put(ShareTargetTypes.weibo, "sina_weibo_pop"); // 微博
        channelPopNames.put(ShareTargetTypes.tencentWeibo, "qq_weibo_pop");
    }

    private final Activity activity;
    private final ShareTargetFactory basicTargets;
    private final ShareTargetFactory repostTargets;

    public ShareMenuBuilder(Activity activity) {
        this.activity = activity;
        // Both factories are built over this one ShareFactory, so they use the same activity
        // binding.
        ShareFactory factory = new ShareFactory().bind(this.activity);
        this.basicTargets = new ShareTargetFactory(factory, BasicShareTarget.class);
        this.repostTargets = new ShareTargetFactory(factory, RepostTarget.class);
    }

    /**
     * A channel is kept if either the basic or the repost factory lists it; a channel in neither
     * is left out of the menu.
     */
    private boolean isSupported(ShareChannelType shareType) {
        return basicTargets.getSupportedChannels().contains(shareType) || repostTargets.getSupportedChannels().contains(shareType);
    }

    public Activity getActivity() {
        return this.activity;
    }

    public ShareTargetFactory getBasicTargets() {
        return this.basicTargets;
    }

    public boolean hasIcon(ShareChannelType shareType) {
        return channelIconIds.get(shareType) != null;
    }

    public int getIconRes(ShareChannelType shareType) {
        Integer v = channelIconIds.get(shareType);
        // -1 marks a channel with no entry in channelIconIds.
        return v == null ? -1 : v.intValue();
    }

    public ShareTargetFactory getRepostTargets() {
        return this.repostTargets;
    }

    public String getPopName(ShareChannelType shareType) {
        return channelPopNames.get(shareType);
    }

    @Override
    public java.util.List<ActionGridAdapter.ActionItem> getMenuItems() {
        List<ActionGridAdapter.ActionItem> items = new ArrayList<ActionGridAdapter.ActionItem>();
        // Night mode is read once per call, so every item in one menu uses the same icon set.
        boolean isNight = AppData.initAdSdkIfNeeded().isNightMode();
        // All arrays have six entries, so channels[i] and the others stay in range. For example,
        // if qzone is unsupported, the result has five items and the weibo item still gets
        // platformType 3.
        for (int i = 0; i < displayOrder.length; i++) {
            ActionGridAdapter.ActionItem item = new ActionGridAdapter.ActionItem();
            item.shareType = channels[i];
            if (isSupported(item.shareType)) {
                item.platformType = displayOrder[i];
                item.iconRes = isNight ? popoverNightIcons[i] : popoverIcons[i];
                item.labelRes = labelIds[i];
                items.add(item);
            }
        }
        return items;
    }
}

/*
 * Maps each channel in ShareTargetTypes to a creator and hands that map, the factory context and
 * an allowed target type to BaseShareTargetFactory. createTarget just forwards to the base class's
 * obtainTarget. The map is static and filled once, so every instance shares it. Weibo and Tencent
 * Weibo both use RepostTargetFactory and differ only in the channel they pass on. QQ and Moments
 * get local target subclasses built from the context's QQ and Weixin app ids.
 */
package com.ss.android.essay.base.share.base.target;

import com.ss.android.share.interfaces.factory.BaseShareTargetFactory;
import com.ss.android.share.interfaces.factory.ShareFactoryContext;
import com.ss.android.share.interfaces.factory.creator.QzoneTargetCreator;
import com.ss.android.share.interfaces.factory.creator.ShareTargetCreator;
import com.ss.android.share.interfaces.factory.creator.WeixinTargetCreator;
import com.ss.android.share.interfaces.channel.ShareChannelType;
import com.ss.android.share.interfaces.target.ShareTarget;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the share targets of the app's share channels.
 */
public class ShareTargetFactory extends BaseShareTargetFactory {

    /**
     * Keyed by the ShareTargetTypes instances; a new channel needs an entry here as well as in
     * ShareTargetTypes and in ShareMenuBuilder's parallel arrays.
     */
    private static final Map<ShareChannelType, ShareTargetCreator<? extends ShareTarget>> targetFactories = new HashMap<ShareChannelType, ShareTargetCreator<? extends ShareTarget>>();

    static {
        targetFactories.put(ShareTargetTypes.weixin, new WeixinTargetCreator());
        // Moments is built from the Weixin app id. Its wrapper sends to the timeline and changes
        // how web pages are sent.
        targetFactories.put(ShareTargetTypes.weixinMoments, new WrappingTargetFactory());
        // QQ friends get ActivityShareTarget, which declines image content.
        targetFactories.put(ShareTargetTypes.qq, new ActivityTargetFactory());
        targetFactories.put(ShareTargetTypes.qzone, new QzoneTargetCreator());
        // Both weibo channels are served by RepostShareTarget, which opens RepostActivity for its
        // channel.
        targetFactories.put(ShareTargetTypes.weibo, new RepostTargetFactory(ShareTargetTypes.weibo));
        targetFactories.put(ShareTargetTypes.tencentWeibo, new RepostTargetFactory(ShareTargetTypes.tencentWeibo));
    }

    public ShareTargetFactory(ShareFactoryContext factoryContext, Class<? extends ShareTarget> allowedType) {
        super(factoryContext, allowedType, targetFactories);
    }

    public ShareTarget createTarget(ShareChannelType shareType) {
        return obtainTarget(shareType);
    }

    /**
     * Keeps the channel so each created RepostShareTarget opens RepostActivity for that channel.
     */
    private static class RepostTargetFactory implements ShareTargetCreator<ShareTarget> {

        private final ShareChannelType type;

        private RepostTargetFactory(ShareChannelType type) {
            this.type = type;
        }

        @Override
        public ShareTarget create(ShareFactoryContext context) {
            return new RepostShareTarget(context, type);
        }

    }

    private static class WrappingTargetFactory implements ShareTargetCreator<ShareTarget> {
        @Override
        public ShareTarget create(ShareFactoryContext shareFactoryContext) {
            // The activity and the Weixin app id are read from the context each time a target is
            // created.
            return new WrappingShareTarget(shareFactoryContext.getActivity(), shareFactoryContext.getWeixinAppId());
        }
    }

    private static class ActivityTargetFactory implements ShareTargetCreator<ShareTarget> {

        @Override
        public ShareTarget create(ShareFactoryContext context) {
            return new ActivityShareTarget(context.getActivity(), context.getQQAppId());
        }
    }
}

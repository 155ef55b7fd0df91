/*
 * Subclasses pass the context, the accepted target type and the creators map. getSupportedChannels
 * lists the channels on offer, and obtainTarget makes a fresh target for one, handing every
 * creator the same context. Channels are map keys compared by identity.
 */
package com.ss.android.share.interfaces.factory;

import com.ss.android.share.interfaces.channel.ShareChannelType;
import com.ss.android.share.interfaces.factory.creator.ShareTargetCreator;
import com.ss.android.share.interfaces.target.ShareTarget;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Makes the targets of one kind (allowedType) from a table of creators keyed by channel. A channel
 * is offered only when the target class it carries is of that kind.
 */
public abstract class BaseShareTargetFactory {

    private final ShareFactoryContext context;
    private final Class<? extends ShareTarget> allowedType;
    private final Map<ShareChannelType, ShareTargetCreator<? extends ShareTarget>> creators;

    protected BaseShareTargetFactory(ShareFactoryContext context, Class<? extends ShareTarget> allowedType,
                                     Map<ShareChannelType, ShareTargetCreator<? extends ShareTarget>> creators) {
        this.context = context;
        this.allowedType = allowedType;
        this.creators = creators;
    }

    private boolean isAllowed(ShareChannelType type) {
        // Example: a WEIXIN key is offered only if WeixinShareTarget is allowedType or a subtype
        // of it; a key without a targetClass is never offered.
        return type != null && type.targetClass != null && allowedType.isAssignableFrom(type.targetClass);
    }

    public Set<ShareChannelType> getSupportedChannels() {
        // A new set on each call, so callers may change it without touching the factory.
        Set<ShareChannelType> channels = new HashSet<ShareChannelType>();
        for (ShareChannelType type : creators.keySet()) {
            if (isAllowed(type)) {
                channels.add(type);
            }
        }
        return channels;
    }

    /**
     * A new target for the channel, or null when the channel is not offered.
     */
    protected ShareTarget obtainTarget(ShareChannelType type) {
        ShareTargetCreator<? extends ShareTarget> creator = creators.get(type);
        if (creator == null || !isAllowed(type)) {
            return null;
        }
        // A new target per call; nothing is cached.
        return creator.create(context);
    }
}

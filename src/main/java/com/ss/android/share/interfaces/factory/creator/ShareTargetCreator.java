/*
 * One creator per channel builds that channel's target on demand from the factory context's
 * activity and ids.
 */
package com.ss.android.share.interfaces.factory.creator;

import com.ss.android.share.interfaces.factory.ShareFactoryContext;
import com.ss.android.share.interfaces.target.ShareTarget;

/**
 * Builds the target of one channel.
 */
public interface ShareTargetCreator<T extends ShareTarget> {

    T create(ShareFactoryContext context);
}

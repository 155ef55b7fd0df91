/*
 * Creates a QQShareTarget in Qzone mode from the factory context's activity and QQ app id; the
 * third argument, true, is what selects Qzone over a QQ friend.
 */
package com.ss.android.share.interfaces.factory.creator;

import com.ss.android.share.interfaces.factory.ShareFactoryContext;
import com.ss.android.share.platform.qq.QQShareTarget;

/**
 * Builds the target that shares to QQ Zone.
 */
public class QzoneTargetCreator implements ShareTargetCreator<QQShareTarget> {

    @Override
    public QQShareTarget create(ShareFactoryContext context) {
        return new QQShareTarget(context.getActivity(), context.getQQAppId(), true);
    }
}

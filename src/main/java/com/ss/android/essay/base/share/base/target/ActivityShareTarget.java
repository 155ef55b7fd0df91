/*
 * QQ share target that inherits everything from QQShareTarget except image sharing. It declines
 * image sharing by returning false, so the caller sees the image share as not done.
 */
package com.ss.android.essay.base.share.base.target;

import android.app.Activity;
import android.os.Handler;

import com.ss.android.share.interfaces.content.ImageShareContent;
import com.ss.android.share.platform.qq.QQShareTarget;

public class ActivityShareTarget extends QQShareTarget {

    public ActivityShareTarget(Activity activity, String appId) {
        super(activity, appId);
    }

    @Override
    public boolean shareImage(ImageShareContent share, Handler handler) {
        // image content is never handled by this target
        return false;
    }
}

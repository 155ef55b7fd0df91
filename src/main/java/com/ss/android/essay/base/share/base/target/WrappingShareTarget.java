/*
 * Weixin target whose web page shares pass through DelegatingShareItem, so the page goes out with
 * its text as its title. Other kinds of share keep WeixinShareTarget's behaviour.
 */
package com.ss.android.essay.base.share.base.target;

import android.content.Context;
import android.os.Handler;

import com.ss.android.share.interfaces.content.WebShareContent;
import com.ss.android.share.platform.weixin.WeixinShareTarget;

public class WrappingShareTarget extends WeixinShareTarget {

    public WrappingShareTarget(Context context, String shareTypeId) {
        super(context, shareTypeId, true);
    }

    @Override
    public boolean shareWebpage(WebShareContent item, Handler handler) {
        // A new wrapper is made on each call; the caller's item itself is never changed.
        return super.shareWebpage(new DelegatingShareItem(item), handler);
    }
}
